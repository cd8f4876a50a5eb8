/*
 * Builds one product row out of child views made in code and fills it from a map with string keys.
 * The constructor lays out the image, title, details, crossed-out price, current price, add
 * button, a trailing icon and a divider, then calls updateLayout. bind copies map values into
 * those views and formats prices for the session language. It loads images through Picasso, sets
 * the add button's enabled state and colours, decides whether to hide that button, and calls
 * updateLayout again. isCompact is read by both bind and updateLayout, so a caller that changes it
 * must rebind or call updateLayout before the change shows.
 */
package app.search;

import static app.common.AppUtils.dipToPxRounded;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api2.SessionSettings;
import app.api2.WebResourceHost;

import app.common.AppUtils;
import app.common.LabelFactory;
import app.common.ThemeColors;

import com.dratelix.uikit.FontRegistry;
import com.dratelix.uikit.FontSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.HashMap;

import com.squareup.picasso.Picasso;

public class ProductCardView extends RelativeLayout {

    /**
     * In compact mode the add button sits at the right edge and iconView is hidden. When false,
     * bind always sets hideAddButton and updateLayout shows iconView at the right edge instead.
     */
    public Boolean isCompact = true;
    /**
     * Starts true, so the first updateLayout in buildViews leaves the add button GONE until a bind
     * decides otherwise.
     */
    Boolean hideAddButton = true;
    /**
     * True while bind shows the add button in grey; colours given through applyAddButtonColors clear it.
     */
    Boolean addButtonGreyed = false;
    /**
     * The map from the last bind call with a non-null argument, returned by getData; null before
     * such a call.
     */
    HashMap<String, Object> data;

    ImageView productImage;
    TextView titleView;
    TextView detailsView;
    TextView priceView;
    TextView crossedPriceView;
    TextView iconView;
    ImageView energyIcon;
    Button addButton;
    RelativeLayout divider;

    /**
     * Kept as fields so rules can change after construction; updateLayout edits addParams,
     * iconParams and dividerParams and reapplies them.
     */
    RelativeLayout.LayoutParams imageParams;
    RelativeLayout.LayoutParams titleParams;
    RelativeLayout.LayoutParams detailsParams;
    RelativeLayout.LayoutParams priceParams;
    RelativeLayout.LayoutParams crossedPriceParams;
    RelativeLayout.LayoutParams addParams;
    RelativeLayout.LayoutParams iconParams;
    RelativeLayout.LayoutParams dividerParams;

    public ProductCardView(Context context) {
        super(context);

        buildViews();
    }

    /**
     * Each view gets a generated id before later views name it in RIGHT_OF or BELOW rules. This
     * stacks title, details, crossed price and price in a column right of the image, and the order
     * of creation must follow that chain. The texts set here are placeholders that bind replaces.
     */
    private void buildViews() {
        setBackgroundColor(Color.WHITE);

        productImage = new ImageView(getContext());
        productImage.setId(View.generateViewId());
        imageParams = new RelativeLayout.LayoutParams(dipToPxRounded(70),dipToPxRounded(70));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.leftMargin = dipToPxRounded(20);
        productImage.setLayoutParams(imageParams);


        addView(productImage);

        titleView = new TextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setText("UNTITLED");
        titleView.setTextColor(Color.BLACK);
        titleView.setLetterSpacing(-0.03f);
        titleParams = new RelativeLayout.LayoutParams(dipToPxRounded(180), RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        titleParams.leftMargin = dipToPxRounded(20);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.topMargin = dipToPxRounded(8);
        titleView.setLayoutParams(titleParams);

        addView(titleView);

        detailsView = new TextView(getContext());
        detailsView.setId(View.generateViewId());
        detailsView.setTypeface(FontRegistry.getInstance().findByName("Verdana").getTypeface(),Typeface.NORMAL);
        detailsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        detailsView.setText("no details, and more");
        detailsView.setTextColor(ThemeColors.colorCharcoal);
        detailsView.setSingleLine(false);
        // With one line and end ellipsizing, details that do not fit the 180dp width are cut and
        // end in an ellipsis.
        detailsView.setEllipsize(TextUtils.TruncateAt.END);
        detailsView.setLines(1);
        detailsView.setLetterSpacing(-0.03f);
        detailsParams = new RelativeLayout.LayoutParams(dipToPxRounded(180), RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailsParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        detailsParams.leftMargin = dipToPxRounded(20);
        detailsParams.addRule(RelativeLayout.BELOW, titleView.getId());

        detailsView.setLayoutParams(detailsParams);


        addView(detailsView);

        crossedPriceView = new TextView(getContext());
        crossedPriceView.setId(View.generateViewId());
        crossedPriceView.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        crossedPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        crossedPriceView.setText("2.342 \u20ba");
        // ORs the strike-through flag into the existing paint flags so the other flags stay set.
        crossedPriceView.setPaintFlags(crossedPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        crossedPriceView.setLetterSpacing(-0.03f);
        crossedPriceParams = new RelativeLayout.LayoutParams(dipToPxRounded(180), RelativeLayout.LayoutParams.WRAP_CONTENT);
        crossedPriceParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        crossedPriceParams.leftMargin = dipToPxRounded(20);
        crossedPriceParams.addRule(RelativeLayout.BELOW, detailsView.getId());
        crossedPriceView.setLayoutParams(crossedPriceParams);

        addView(crossedPriceView);

        priceView = new TextView(getContext());
        priceView.setId(View.generateViewId());
        priceView.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        priceView.setText("1.563 \u20ba");
        priceView.setTextColor(Color.BLACK);
        priceView.setLetterSpacing(-0.03f);

        priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        priceParams.leftMargin = dipToPxRounded(20);
        priceParams.addRule(RelativeLayout.BELOW, crossedPriceView.getId());

        priceView.setLayoutParams(priceParams);

        addView(priceView);

        addButton = new Button(getContext());
        // Needs addButton to exist, since applyAddButtonColors writes to it.
        applyAddButtonColors(ThemeColors.themeTextColor(), ThemeColors.themeAccentColor());
        addButton.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        // The button's glyph depends on the session's shoppingType: the value 1 picks one glyph
        // and any other value the second.
        if(SessionSettings.getInstance().getValue("shoppingType").equals(1)){
            addButton.setText("\ue914");
        }else{
            addButton.setText("\ue935");
        }


        // No horizontal rule is set here; in compact mode updateLayout adds ALIGN_PARENT_RIGHT
        // with a 20dp margin.
        addParams = new RelativeLayout.LayoutParams(dipToPxRounded(44), dipToPxRounded(44));
        addParams.addRule(RelativeLayout.CENTER_VERTICAL );
        addButton.setLayoutParams(addParams);

        addView(addButton);


        iconView = LabelFactory.createLabel(getContext(), "\uE90F", 20f);
        iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(iconParams);

        addView(iconView);

        divider = new RelativeLayout(getContext());
        // Full width and 2dp tall. Whether it sits at the top or the bottom is left to
        // updateLayout, which is also what attaches these params to the divider.
        dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dipToPxRounded(2));
        divider.setBackgroundColor(ThemeColors.colorGrayPale);
        addView(divider);

        updateLayout();
    }



    /**
     * Each call builds a new rounded drawable filled with colorAccent; a 22dp radius on the 44dp
     * button makes it a circle. It clears addButtonGreyed, so bind sets that flag again only after
     * its own grey call.
     */
    public  void applyAddButtonColors(int textColor,int colorAccent){
        GradientDrawable addButtonBg = new GradientDrawable();
        addButtonBg.setCornerRadius(dipToPxRounded(22));
        addButtonBg.setColor(colorAccent);
        addButton.setBackgroundColor(Color.TRANSPARENT);
        addButton.setBackground(addButtonBg);
        addButton.setTextColor(textColor);
        addButtonGreyed = false;

    }

    /**
     * A null map changes nothing and keeps the previous data. Keys that are absent give an empty
     * title, details without that part, a hidden crossed price or a blank price.
     */
    public void bind(HashMap<String, Object> data) {
        if (data == null) {
            return;
        }
        this.data = data;

        if (data.containsKey("Family")) {
            titleView.setText(data.get("Family").toString());
        } else {
            titleView.setText("");
        }

        // Function and Color are joined with a comma, for example Function "Sofa" and Color "grey"
        // give "Sofa, grey". An absent key adds nothing.
        detailsView.setText(String.format("%s%s",
                (data.containsKey("Function")) ? data.get("Function").toString() : "",
                (data.containsKey("Color")) ? ", " + data.get("Color").toString() : ""));

        Boolean isTrLang = WebResourceHost.getSharedInstance().getLanguage().equals("tr");

        DecimalFormatSymbols ds = new DecimalFormatSymbols();
        String fmt;
        if (isTrLang) {
            ds.setDecimalSeparator(',');
            ds.setGroupingSeparator('.');
            fmt = "#,###.## \ue904";
        } else {
            ds.setDecimalSeparator('.');
            ds.setGroupingSeparator(',');
            fmt = "\ue904 #,###.##";
        }

        Format formatter = new DecimalFormat(fmt, ds);

        // The crossed price shows only when Stock is present and not -1 and IsCrossPriceVisible
        // equals Boolean true. FirstPrice then goes through the same formatter as the current
        // price.
        if (data.containsKey("Stock") && Integer.parseInt(data.get("Stock").toString()) != -1) {
            //cross price
            if(data.containsKey("IsCrossPriceVisible") && data.get("IsCrossPriceVisible").equals(true)){
                String txtCrossPrice = formatter.format(data.get("FirstPrice"));
                Spannable wordToSpan = new SpannableString(txtCrossPrice);
                wordToSpan.setSpan(new ForegroundColorSpan(ThemeColors.colorGrayMid), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int startpoint=txtCrossPrice.indexOf("\ue904");
                wordToSpan.setSpan(new FontSpan("IkeaMobile", AppUtils.dipToPxRounded(15)),startpoint,startpoint+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                crossedPriceView.setText(wordToSpan);
                crossedPriceView.setVisibility(View.VISIBLE);
            }else{
                crossedPriceView.setText("");
                crossedPriceView.setVisibility(View.GONE);
            }
        } else {
            crossedPriceView.setText("");
            crossedPriceView.setVisibility(View.GONE);
        }

        // LastPrice must be a Number; a missing one is formatted as 0 and left blank by the check
        // below. DecimalFormat rejects other types with IllegalArgumentException.
        String txt = formatter.format(data.get("LastPrice") != null ? data.get("LastPrice") : 0);

        Spannable wordtoSpan = new SpannableString(txt);
        int startpoint=txt.indexOf("\ue904");
        wordtoSpan.setSpan(new FontSpan("IkeaMobile", AppUtils.dipToPxRounded(15)),startpoint,startpoint+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The price shows only when Stock is present and not -1 and LastPrice parses to more than
        // 0. For example, a LastPrice of 0 or a Stock of -1 leaves the view blank even though the
        // span was already built.
        if (data.get("Stock") != null && Integer.valueOf(data.get("Stock").toString()) != -1 && data.get("LastPrice") != null && Double.valueOf(data.get("LastPrice").toString()) > 0)
        {
            priceView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
        }
        else
        priceView.setText("");

        if (data.containsKey("Image1") && data.get("Image1") != null) {
            // Image1 is only a file name, appended to the 190x190 image path (its host follows the "store.server" setting).
            String url= String.format(System.getProperty("store.server", "https://cdn.shop.example") + "/urunler/190_190/%s", data.get("Image1").toString());
            // Picasso fetches the image asynchronously and puts it into productImage when it
            // arrives.
            Picasso.with(getContext())
                    .load(url)
                    .into(productImage);


        }

        // The icon of an earlier bind goes, so a rebound card shows only its own product's icon.
        if (energyIcon != null) removeView(energyIcon);
        // Each bind makes a new ImageView right of the price and below the crossed price. It is
        // 27dp tall, takes its width from the loaded image and is aligned to its start.
        if (data.containsKey("EnergyIcon")) {
            energyIcon = new ImageView(getContext());
            energyIcon.setId(View.generateViewId());
            energyIcon.setScaleType(ImageView.ScaleType.FIT_START);
            RelativeLayout.LayoutParams energyIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dipToPxRounded(27));
            energyIconParams.addRule(RelativeLayout.RIGHT_OF, priceView.getId());
            energyIconParams.addRule(RelativeLayout.BELOW, crossedPriceView.getId());
            energyIconParams.leftMargin = dipToPxRounded(10);
            energyIconParams.bottomMargin = dipToPxRounded(3);
            energyIcon.setLayoutParams(energyIconParams);

            addView(energyIcon);
            Picasso.with(getContext())
                    .load(data.get("EnergyIcon").toString())
                    .into(energyIcon);


        }
        // Stock absent, null or equal to Integer 0 disables the button and turns it grey. A Stock
        // held as the string "0" does not match equals(0).
        if(SessionSettings.getInstance().getValue("shoppingType").equals(2) && !(data.containsKey("Stock")) ||data.get("Stock") == null||data.get("Stock").equals(0) ){
            addButton.setEnabled(false);
            applyAddButtonColors(ThemeColors.themeTextColor(), ThemeColors.colorGrayPale);
            // Set after applyAddButtonColors, which clears the flag, so the next bind with stock
            // knows it must restore the accent colours.
            addButtonGreyed = true;
        }
        else {
            addButton.setEnabled(true);
            // An earlier bind's grey gives way to the accent colours again.
            if (addButtonGreyed) applyAddButtonColors(ThemeColors.themeTextColor(), ThemeColors.themeAccentColor());
        }

        // The add button is hidden for items whose isFrom is "cart" and for every card that is not
        // compact; updateLayout applies the choice.
        if ((data.containsKey("isFrom") && data.get("isFrom").toString().equals("cart")) || !this.isCompact) {
            hideAddButton = true;

        } else {
            hideAddButton = false;
        }

        updateLayout();

    }

    /**
     * Applies hideAddButton and isCompact to the child views. setLayoutParams is called after each
     * rule change so the changed rules take effect. A right-alignment rule added to addParams or
     * iconParams is never removed by later calls.
     */
    public void updateLayout() {
        addButton.setVisibility(hideAddButton ? GONE : VISIBLE);

        if(!this.isCompact){
            iconView.setVisibility(View.VISIBLE);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconParams.rightMargin=dipToPxRounded(20);
            iconView.setLayoutParams(iconParams);

            // Each branch removes the opposite edge rule, so the divider is pinned to only one of
            // the top or bottom edges.
            dividerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dividerParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            addParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addParams.rightMargin=dipToPxRounded(20);
            addButton.setLayoutParams(addParams);

            iconView.setVisibility(View.GONE);

        }

        divider.setLayoutParams(dividerParams);

    }

    /**
     * Callers attach their click handling here; bind only sets the button's enabled state and
     * look.
     */
    public Button getAddButton() {
        return addButton;
    }
    public HashMap<String, Object> getData() {
        return data;
    }

    public ImageView getImgProduct() {
        return productImage;
    }
}
