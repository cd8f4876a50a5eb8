/*
 * Renders one product row. A square image sits on the left, with the name, a detail line, a
 * struck-through old price and the current price stacked beside it. On the right is either a round
 * add button or a detail glyph, plus a 2-unit divider line. updateData fills the labels from a
 * string-keyed map, formats prices for the WebResourceHost locale, loads the image with Picasso,
 * decides whether the add button is enabled and shown, and finally calls updateLayoutParams. The
 * public alignsTop flag chooses between two arrangements, and updateLayoutParams must run after it
 * changes, because the rules live on layout-param fields that only that method rewrites.
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api2.WebResourceHost;
import app.api2.SessionSettings;
import com.dratelix.ikea.util.IkeaColor;
import com.dratelix.ikea.util.IkeaIcon;
import com.dratelix.ikea.util.Utils;
import com.dratelix.uikit.FontManager;
import com.dratelix.uikit.FontSpan;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;

public class ProductInfoView extends RelativeLayout {
    TextView _lblProductName;
    TextView _lblProductDetail;
    TextView _lblPrice;
    TextView _lblCrossPrice;
    TextView _lblDetail;
    ImageView _imgProduct;
    Button _btnAdd;
    /**
     * true puts the divider at the bottom and the add button on the right; false puts the divider
     * at the top and shows the detail glyph instead.
     */
    public Boolean alignsTop = true;
    /**
     * The last non-null map given to updateData, returned as-is by getData; null until the first
     * such call.
     */
    HashMap<String,Object> _data;
    /**
     * Starts true, so the add button stays GONE until updateData decides otherwise.
     */
    Boolean shouldHideAddButton = true;


    RelativeLayout _bottomLine;

    /**
     * Layout params are kept as fields so updateLayoutParams can add and remove rules on the same
     * objects later.
     */
    LayoutParams lyBottomLine;
    LayoutParams lyProduct;
    LayoutParams lyProductName;
    LayoutParams lyProductDetail;
    LayoutParams lyPrice;
    LayoutParams lyCrossPrice;
    LayoutParams lyAdd;
    LayoutParams lyDetail;

    public ProductInfoView(Context context) {
        super(context);
        init();
    }

    private void init(){

        setBackgroundColor(Color.WHITE);

        _imgProduct = new ImageView(getContext());
        _imgProduct.setId(generateViewId());
        lyProduct = new RelativeLayout.LayoutParams(Utils.convertPx(70),Utils.convertPx(70));
        lyProduct.addRule(RelativeLayout.CENTER_VERTICAL);
        lyProduct.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lyProduct.leftMargin = Utils.convertPx(20);
        _imgProduct.setLayoutParams(lyProduct);
        addView(_imgProduct);

        _lblProductName = new TextView(getContext());
        _lblProductName.setId(generateViewId());
        _lblProductName.setTypeface(FontManager.getInstance().fontByName("Verdana-Bold").getGlyphs());
        _lblProductName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        _lblProductName.setText("UNTITLED");
        _lblProductName.setTextColor(Color.BLACK);
        // setLetterSpacing needs API 21, so older devices keep the default spacing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            _lblProductName.setLetterSpacing(-0.03f);
        }
        lyProductName = new RelativeLayout.LayoutParams(Utils.convertPx(180),ViewGroup.LayoutParams.WRAP_CONTENT);
        lyProductName.addRule(RelativeLayout.RIGHT_OF,_imgProduct.getId());
        lyProductName.leftMargin = Utils.convertPx(20);
        lyProductName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lyProductName.topMargin = Utils.convertPx(8);
        _lblProductName.setLayoutParams(lyProductName);
        addView(_lblProductName);

        _lblProductDetail = new TextView(getContext());
        _lblProductDetail.setId(generateViewId());
        _lblProductDetail.setTypeface(FontManager.getInstance().fontByFamily("Verdana").getGlyphs(), Typeface.NORMAL);
        _lblProductDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        _lblProductDetail.setText("no details, and more");
        _lblProductDetail.setTextColor(IkeaColor.PaletteProductHeaderTextColor2);
        // One line with end ellipsis cuts long detail text with an ellipsis instead of wrapping
        // it.
        _lblProductDetail.setSingleLine(false);
        _lblProductDetail.setEllipsize(TextUtils.TruncateAt.END);
        _lblProductDetail.setLines(1);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            _lblProductDetail.setLetterSpacing(-0.03f);
        }
        lyProductDetail = new RelativeLayout.LayoutParams(Utils.convertPx(180),ViewGroup.LayoutParams.WRAP_CONTENT);
        lyProductDetail.addRule(RelativeLayout.RIGHT_OF,_imgProduct.getId());
        lyProductDetail.leftMargin = Utils.convertPx(20);
        // Name, detail, old price and price are chained with BELOW rules, which is why each of the
        // first three gets an id.
        lyProductDetail.addRule(RelativeLayout.BELOW,_lblProductName.getId());
        _lblProductDetail.setLayoutParams(lyProductDetail);
        addView(_lblProductDetail);

        _lblCrossPrice = new TextView(getContext());
        _lblCrossPrice.setId(generateViewId());
        _lblCrossPrice.setTypeface(FontManager.getInstance().fontByName("Verdana-Bold").getGlyphs());
        _lblCrossPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        _lblCrossPrice.setText("2.342 ₺");
        // OR-ing the strike-through flag keeps the paint flags that are already set.
        _lblCrossPrice.setPaintFlags(_lblCrossPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            _lblCrossPrice.setLetterSpacing(-0.03f);
        }
        lyCrossPrice = new RelativeLayout.LayoutParams(Utils.convertPx(180),ViewGroup.LayoutParams.WRAP_CONTENT);
        lyCrossPrice.addRule(RelativeLayout.RIGHT_OF,_imgProduct.getId());
        lyCrossPrice.leftMargin = Utils.convertPx(20);
        lyCrossPrice.addRule(RelativeLayout.BELOW,_lblProductDetail.getId());
        _lblCrossPrice.setLayoutParams(lyCrossPrice);
        addView(_lblCrossPrice);

        _lblPrice = new TextView(getContext());
        _lblPrice.setTypeface(FontManager.getInstance().fontByName("Verdana-Bold").getGlyphs());
        _lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        _lblPrice.setText("1.563 ₺");
        _lblPrice.setTextColor(Color.BLACK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            _lblPrice.setLetterSpacing(-0.03f);
        }
        lyPrice = new RelativeLayout.LayoutParams(Utils.convertPx(180),ViewGroup.LayoutParams.WRAP_CONTENT);
        lyPrice.addRule(RelativeLayout.RIGHT_OF,_imgProduct.getId());
        lyPrice.leftMargin = Utils.convertPx(20);
        lyPrice.addRule(RelativeLayout.BELOW,_lblCrossPrice.getId());
        _lblPrice.setLayoutParams(lyPrice);
        addView(_lblPrice);

        _btnAdd = new Button(getContext());
        // setButtonColors works on _btnAdd, so it has to follow the constructor call above.
        setButtonColors(IkeaColor.foregroundColor(), IkeaColor.backgroundColor());
        _btnAdd.setTypeface(FontManager.getInstance().fontByFamily("IkeaMobile").getGlyphs());
        _btnAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // equals(1) only matches an Integer 1; any other stored value selects the second glyph,
        // and a missing setting throws NullPointerException.
        if(SessionSettings.getInstance().getValue("shoppingType").equals(1)){
            _btnAdd.setText("\ue914");
        }else{
            _btnAdd.setText("\ue935");
        }
        lyAdd = new RelativeLayout.LayoutParams(Utils.convertPx(44),Utils.convertPx(44));
        lyAdd.addRule(RelativeLayout.CENTER_VERTICAL);
        _btnAdd.setLayoutParams(lyAdd);
        addView(_btnAdd);


        // The detail glyph gets no horizontal rule here; updateLayoutParams pins it to the right
        // when it is shown.
        _lblDetail = IkeaIcon.createTextIcon(getContext(),"\ue90f",20);
        lyDetail = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lyDetail.addRule(RelativeLayout.CENTER_VERTICAL);
        _lblDetail.setLayoutParams(lyDetail);
        addView(_lblDetail);

        _bottomLine = new RelativeLayout(getContext());
        // No vertical rule is set here; updateLayoutParams adds the top or bottom rule before the
        // params are applied.
        lyBottomLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertPx(2));
        _bottomLine.setBackgroundColor(IkeaColor.PaletteBorderColorLightGray);
        addView(_bottomLine);

        updateLayoutParams();
    }

    /**
     * Can run repeatedly, because each branch removes the opposite divider rule before adding its
     * own.
     */
    public void updateLayoutParams(){

        // The add button's visibility comes only from shouldHideAddButton, which updateData sets.
        _btnAdd.setVisibility( shouldHideAddButton ? GONE : VISIBLE);

        if(!alignsTop){
            _lblDetail.setVisibility(VISIBLE);
            lyDetail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lyDetail.rightMargin = Utils.convertPx(20);
            _lblDetail.setLayoutParams(lyDetail);

            // The opposite rule has to go first: holding both ALIGN_PARENT_TOP and
            // ALIGN_PARENT_BOTTOM would stretch the line over the full row height.
            lyBottomLine.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lyBottomLine.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
            lyBottomLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lyBottomLine.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            lyAdd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lyAdd.rightMargin = Utils.convertPx(20);
            _btnAdd.setLayoutParams(lyAdd);



            _lblDetail.setVisibility(GONE);
        }

        // Setting the params again applies the changed rules and requests a new layout.
        _bottomLine.setLayoutParams(lyBottomLine);

    }

    public void updateData(HashMap<String,Object> data){
        // A null map leaves the shown content and _data as they were.
        if(data == null){
            return;
        }

        _data = data;

        if(data.containsKey("Family")){
            _lblProductName.setText(data.get("Family").toString());
        }else{
            _lblProductName.setText("");
        }


        // Function "Chair" with Color "white" gives "Chair, white"; Color alone gives ", white";
        // neither key gives an empty line.
        _lblProductDetail.setText(String.format("%s%s",
                                                (data.containsKey("Function") ? data.get("Function").toString(): ""),
                                                (data.containsKey("Color") ? ", " + data.get("Color").toString(): "")));

            // Only the "tr" language gets the icon-font currency character; every other language
            // gets the three letters TRY as its symbol, whatever the locale's own currency is.
            boolean supportsTurkishSymbol =  WebResourceHost.getSharedInstance().getLanguage().equals("tr");

            // The formatter comes from the host locale, and the cast below assumes it is a
            // DecimalFormat.
            NumberFormat  currencyFormatter = NumberFormat.getCurrencyInstance(WebResourceHost.getSharedInstance().getLocale());
            DecimalFormat decimalFormat = (DecimalFormat)currencyFormatter;
            DecimalFormatSymbols dfs = decimalFormat.getDecimalFormatSymbols();

            if(supportsTurkishSymbol) {
                dfs.setCurrencySymbol("\ue904");
            }else{
                dfs.setCurrencySymbol("TRY");
            }

            // getDecimalFormatSymbols returns a copy, so the new symbol only takes effect once it
            // is written back here.
            decimalFormat.setDecimalFormatSymbols(dfs);

        // The old price shows only when Stock is present and not -1 and IsCrossPriceVisible equals
        // Boolean true. Stock's string form must parse as an int or this throws
        // NumberFormatException, and FirstPrice must be a Number for format to accept it.
        if(data.containsKey("Stock") && Integer.parseInt(data.get("Stock").toString()) != -1  && data.containsKey("IsCrossPriceVisible") && data.get("IsCrossPriceVisible").equals(true)){
            String cprice = currencyFormatter.format(data.get("FirstPrice"));

                SpannableString cpriceSpan = new SpannableString(cprice);
                cpriceSpan.setSpan(new ForegroundColorSpan(IkeaColor.PaletteProductHeaderCrossPrice), 0, cpriceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // With the "tr" symbol, only that one character is switched to the IkeaMobile font at
            // 15 units; other languages get a TypefaceSpan named bold over the first three
            // characters.
            if(supportsTurkishSymbol) {


                int symbolIndex = cprice.indexOf("\ue904");
                cpriceSpan.setSpan(new FontSpan("IkeaMobile",Utils.convertPx(15)), symbolIndex, symbolIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                cpriceSpan.setSpan(new TypefaceSpan("bold"), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

                _lblCrossPrice.setText(cpriceSpan, TextView.BufferType.SPANNABLE);
                _lblCrossPrice.setVisibility(View.VISIBLE);
        }else{
                // Hiding the label makes RelativeLayout place the price, which is chained BELOW
                // it, directly under the detail line.
                _lblCrossPrice.setText("");
                _lblCrossPrice.setVisibility(GONE);
        }

            // This is formatted before the checks below, so LastPrice must already be a Number
            // even when the price ends up blank; a missing one is formatted as 0.
            String price = currencyFormatter.format(data.get("LastPrice") != null ? data.get("LastPrice") : 0);

                // The span is built even when the price ends up blank; its symbol styling mirrors
                // the old-price branch.
                SpannableString priceSpan = new SpannableString(price);

        if(supportsTurkishSymbol) {
                int symbolIndex = price.indexOf("\ue904");
                priceSpan.setSpan(new FontSpan("IkeaMobile",Utils.convertPx(15)), symbolIndex, symbolIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                priceSpan.setSpan(new TypefaceSpan("bold"), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Stock 5 with LastPrice 129.9 shows the formatted price; Stock -1, a null Stock, or
            // LastPrice 0 leaves it empty. Both values must parse from their string forms.
            if(data.get("Stock") != null && Integer.valueOf(data.get("Stock").toString()) != -1 && data.get("LastPrice") != null && Double.valueOf(data.get("LastPrice").toString()) > 0){
                _lblPrice.setText(priceSpan, TextView.BufferType.SPANNABLE);
            }else{
                _lblPrice.setText("");
            }

        // Without Image1 no request is made, and the image view keeps whatever it showed before.
        if(data.containsKey("Image1") && data.get("Image1") != null){
            String imgUrl = String.format("http://cdn.store.example/urunler/190_190/%s.jpg",data.get("Image1").toString());
            Picasso.with(getContext()).load(imgUrl).into(_imgProduct);
        }

        // An absent or null Stock, or a Stock equal to Integer 0, disables the button; Stock 3,
        // for example, enables it.
        if((SessionSettings.getInstance().getValue("shoppingType").equals(2) && !data.containsKey("Stock")) || data.get("Stock") == null || data.get("Stock").equals(0)){
            _btnAdd.setEnabled(false);
        }else{
            _btnAdd.setEnabled(true);
        }


            // Rows marked isFrom "cart", and every row with alignsTop false, hide the add button;
            // updateLayoutParams below applies the flag.
            if( (data.containsKey("isFrom") && data.get("isFrom").toString().equals("cart")) || !alignsTop){
                shouldHideAddButton = true;
            }else{
                shouldHideAddButton = false;
            }


            updateLayoutParams();

    }

    /**
     * Each call makes a new GradientDrawable with a 22-unit radius, which is round on the 44-unit
     * button. setBackground then replaces the transparent colour set just before it.
     */
    public void setButtonColors(int foregroundColor, int backgroundColor){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertPx(22));
        drawable.setColor(backgroundColor);
        _btnAdd.setBackgroundColor(Color.TRANSPARENT);
        _btnAdd.setBackground(drawable);
        _btnAdd.setTextColor(foregroundColor);
    }

    /**
     * The owner attaches the add action here; updateData sets the button's enabled state and
     * visibility.
     */
    public Button getAddButton(){
        return _btnAdd;
    }

    public ImageView getImgProduct(){
        return _imgProduct;
    }

    public HashMap<String,Object> getData(){
        return _data;
    }

}
