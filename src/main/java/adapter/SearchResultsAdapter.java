/*
 * Flattens the sections given to setItems into two parallel lists, one entry per SearchItem tagged
 * with its section's type, and uses that type as the RecyclerView view type. Product rows get a
 * built-in layout with an image, a text column and an add button. Every other type gets a single
 * TextView, whose Holder leaves the product-only fields null. Binding sets the title and a click
 * handler that picks a SearchItemListener method from the row's type; product rows also fill in
 * the extra views.
 */
package adapter;

import static app.common.AppUtils.dipToPxRounded;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratelix.ikea.model.search.SearchItem;
import com.dratelix.ikea.model.search.SearchWrapper;
import com.dratelix.uikit.FontRegistry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.common.ThemeColors;

/**
 * The suggestion list of SearchResultsView: the sections in their order, one row per item. Section
 * types are those of SearchResultsView: 0 keyword, 1 series, 2 category, 3 product. A keyword row
 * selects the suggestion, a series or category row opens it; a product row shows image, title,
 * subtitle and prices, opens the product, and its add button adds it.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.Holder> {

    /**
     * Keyword rows (type 0) have no constant. Any type other than these three gets a text row, and
     * tapping it falls through to selectSuggestion.
     */
    private static final int TYPE_SERIES = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_PRODUCT = 3;

    private final Context context;
    private final SearchItemListener listener;
    /**
     * Index i of rowTypes and of rowItems together describe row i; setItems fills both in step, so
     * they keep the same length. For example, a series section with 2 items followed by a product
     * section with 1 item gives types [1, 1, 3].
     */
    private final ArrayList<Integer> rowTypes = new ArrayList<>();
    private final ArrayList<SearchItem> rowItems = new ArrayList<>();

    public SearchResultsAdapter(ArrayList<SearchWrapper> items, Context context, SearchItemListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    /**
     * Replaces every row, keeping section order and item order within each section. An empty list
     * gives zero rows. The list and each section's item list must not be null, or the loops throw.
     * notifyDataSetChanged then redraws the whole list.
     */
    public void setItems(ArrayList<SearchWrapper> items) {
        rowTypes.clear();
        rowItems.clear();
        for (SearchWrapper section : items) {
            for (SearchItem item : section.getSearchItems()) {
                rowTypes.add(section.getType());
                rowItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rowItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For text rows the TextView itself is passed as the item view; the Holder constructor
        // then uses it as title.
        return viewType == TYPE_PRODUCT ? productRow() : new Holder(textRow(), null, null, null, null, null);
    }

    private TextView textRow() {
        TextView title = new TextView(context);
        title.setTypeface(FontRegistry.getInstance().findByFamily("Verdana").getTypeface());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setTextColor(Color.BLACK);
        title.setPadding(dipToPxRounded(20), dipToPxRounded(12), dipToPxRounded(20), dipToPxRounded(12));
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return title;
    }

    /**
     * The image must stay at child index 0, because onBindViewHolder finds it with getChildAt(0).
     * Adding a view before it would break binding.
     */
    private Holder productRow() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dipToPxRounded(20), dipToPxRounded(8), dipToPxRounded(20), dipToPxRounded(8));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(image, new LinearLayout.LayoutParams(dipToPxRounded(50), dipToPxRounded(50)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 lets the text column take all the space left between the 50dp
        // image and the 44dp button.
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = dipToPxRounded(14);
        row.addView(texts, textsParams);

        // textRow is reused for its font, size and colour. Its 20/12 dp padding is removed so the
        // column's texts line up flush.
        TextView title = textRow();
        title.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        title.setPadding(0, 0, 0, 0);
        TextView subTitle = textRow();
        subTitle.setPadding(0, 0, 0, 0);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subTitle.setTextColor(ThemeColors.colorGrayDark);
        TextView crossPrice = textRow();
        crossPrice.setPadding(0, 0, 0, 0);
        crossPrice.setTextColor(ThemeColors.colorGrayMid);
        crossPrice.setPaintFlags(crossPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView price = textRow();
        price.setPadding(0, 0, 0, 0);
        texts.addView(title);
        texts.addView(subTitle);
        texts.addView(crossPrice);
        texts.addView(price);

        Button add = new Button(context);
        add.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
        add.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        add.setText("\ue935");
        add.setTextColor(ThemeColors.themeTextColor());
        add.setBackgroundColor(ThemeColors.themeAccentColor());
        row.addView(add, new LinearLayout.LayoutParams(dipToPxRounded(44), dipToPxRounded(44)));

        return new Holder(row, title, subTitle, crossPrice, price, add);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The type and item are captured for this binding, so a recycled row's click handler
        // always refers to the item it currently shows.
        final int type = rowTypes.get(position);
        final SearchItem item = rowItems.get(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_PRODUCT) listener.openProduct(item);
                else if (type == TYPE_SERIES) listener.openSeries(item);
                else if (type == TYPE_CATEGORY) listener.openCategory(item);
                else listener.selectSuggestion(item);
            }
        });
        // Text rows stop here. Their subTitle, crossPrice, price and add fields are null, so every
        // product-only step must stay below this return.
        if (type != TYPE_PRODUCT) return;

        holder.subTitle.setText(item.getSubTitle());
        // A strike-through price shows only when it is non-null and non-empty. Otherwise the view
        // is cleared and set to GONE so it leaves no blank line.
        boolean crossed = item.getFormattedCrossPrice() != null && !item.getFormattedCrossPrice().isEmpty();
        holder.crossPrice.setText(crossed ? item.getFormattedCrossPrice() : "");
        holder.crossPrice.setVisibility(crossed ? View.VISIBLE : View.GONE);
        holder.price.setText(item.getFormattedPrice());
        // Only an explicit FALSE hides the button; a null sellable value still shows it.
        holder.add.setVisibility(Boolean.FALSE.equals(item.getSellable()) ? View.GONE : View.VISIBLE);
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addToBasket(item);
            }
        });
        ImageView image = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
        // The image is cleared first because a recycled row may still show the previous product's
        // picture. When there is no small image, the view stays empty.
        image.setImageDrawable(null);
        if (item.getImages() != null && !item.getImages().isEmpty() && item.getImages().get(0).getSmallImage() != null) {
            Picasso.with(context).load(item.getImages().get(0).getSmallImage()).into(image);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subTitle;
        final TextView crossPrice;
        final TextView price;
        final Button add;

        Holder(View view, TextView title, TextView subTitle, TextView crossPrice, TextView price, Button add) {
            super(view);
            // Text rows pass a null title, so the item view is cast to TextView instead;
            // productRow always passes its own title.
            this.title = title != null ? title : (TextView) view;
            this.subTitle = subTitle;
            this.crossPrice = crossPrice;
            this.price = price;
            this.add = add;
        }
    }
}
