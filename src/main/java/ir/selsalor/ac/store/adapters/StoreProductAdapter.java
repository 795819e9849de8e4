/*
 * Binds a product list into rows of a caller-chosen layout, showing the name, an optional
 * description, the price, a struck-through regular price, a featured marker and the stock state.
 * Tapping a row opens the product screen for that product's id. StoreCategoryAdapter creates one
 * with the small product layout for each category row. Image size and placeholder depend on
 * whether the layout is the large product layout.
 */
package ir.selsalor.ac.store.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Product;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.R;
import ir.selsalor.ac.store.StoreOneProductActivity;

import java.util.Collection;
import java.util.List;

public class StoreProductAdapter extends RecyclerView.Adapter<StoreProductAdapter.HHolder> {

    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Default layout, replaced by the constructor's argument.
     */
    int LayOut = R.layout.one_news_large;
    private Context context;
    private List<Product> mValues;

    public StoreProductAdapter(Context context, int viewLayout, List<Product> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.context = context;
        // Keeps the caller's list itself, so addAll also grows that list.
        mValues = items;
        LayOut = viewLayout;
    }

    public Product getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);
        return new HHolder(convertView);
    }

    @Override
    public void onBindViewHolder(HHolder holder, int position) {
        final Product product = getValueAt(position);
        holder.name.setText(product.title);
        // Layouts without a description view get null from findViewById and skip this step; the
        // text is shortened with a limit of 300 and a "..." suffix.
        if (holder.description != null)
            holder.description.setText(Config.getShortString(product.short_description, 300, "..."));
        // An empty price string shows empty text rather than a formatted price.
        holder.price.setText("".equals(product.price) ? "" : Config.feeFormat(context, product.price));
        // The old price shows only when a regular price exists and differs from the price. For
        // example, price "90000" with regular price "120000" shows both, and equal values hide the
        // old one.
        if (product.regular_price == null || "".equals(product.regular_price) || product.price == null || product.price.equals(product.regular_price)) {
            holder.price_old.setVisibility(View.GONE);
        } else {
            holder.price_old.setVisibility(View.VISIBLE);
            holder.price_old.setText(Config.feeFormat(null, product.regular_price));
        }
        holder.featured.setVisibility(product.featured ? View.VISIBLE : View.GONE);
        // Runs after the price lines so that an out-of-stock product replaces the price text and
        // hides the old price. The colour is set on both paths so a recycled holder does not keep
        // the out-of-stock colour.
        if (!product.in_stock){
            holder.price.setText(R.string.not_in_stock);
            holder.price.setTextColor(context.getResources().getColor(R.color.card_title));
            holder.price_old.setVisibility(View.GONE);
        } else holder.price.setTextColor(context.getResources().getColor(R.color.card_details));
        // The large layout loads 350x350 images with the alt_256 placeholder; any other layout
        // uses 200x200 with alt_144.
        if (LayOut == R.layout.store_one_product_large)
            Glide.with(context)
                    .load(product.getImageURL())
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.alt_256)
                    .dontAnimate()
                    .fitCenter()
                    .override(350, 350)
                    .into(holder.icon);
        else
            Glide.with(context)
                    .load(product.getImageURL())
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.alt_144)
                    .dontAnimate()
                    .fitCenter()
                    .override(200, 200)
                    .into(holder.icon);
        // The product id is passed as the "ProductID" extra.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreOneProductActivity.class);
                intent.putExtra("ProductID", product.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends products and redraws the whole list.
     */
    public void addAll(Collection<? extends Product> val) {
        mValues.addAll(val);
        this.notifyDataSetChanged();
    }

    class HHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView price = null;
        public TextView name = null;
        public TextView description = null;
        public View mView;
        public TextView price_old;
        public View featured;

        public HHolder(View view) {
            super(view);
            mView = view;
            icon = (ImageView) view.findViewById(R.id.store_product_icon);
            price = (TextView) view.findViewById(R.id.store_product_price);
            price_old = (TextView) view.findViewById(R.id.store_product_price_old);
            name = (TextView) view.findViewById(R.id.store_product_name);
            description = (TextView) view.findViewById(R.id.store_product_description);
            // The strike-through is set once per holder, so every old price drawn in it is crossed
            // out.
            price_old.setPaintFlags(price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            featured = view.findViewById(R.id.store_product_featured);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
