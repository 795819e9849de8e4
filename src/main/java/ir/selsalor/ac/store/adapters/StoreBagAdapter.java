/*
 * Binds the items of the shopping bag to the bag screen's list. Each row shows title, price with
 * unit count, product image, the fees of selected variations and a delete button; tapping a row
 * opens that product. A confirmed delete removes the item from the adapter's list and from
 * ShoppingBag at the same index, then the bag screen's static refreshPrice updates the total.
 */
package ir.selsalor.ac.store.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.R;
import ir.selsalor.ac.store.ShoppingBag;
import ir.selsalor.ac.store.StoreOneProductActivity;
import ir.selsalor.ac.store.StoreShoppingBagActivity;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class StoreBagAdapter extends RecyclerView.Adapter<StoreBagAdapter.HHolder> {
    private final TypedValue mTypedValue = new TypedValue();
    private Context context=null;
    private List<ShoppingBag.ShoppType> mValues;
    /**
     * This default is always replaced by the layout passed to the constructor.
     */
    int LayOut = R.layout.one_news_large;
    public StoreBagAdapter(Context context, int layout, List<ShoppingBag.ShoppType> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.context=context;
        // Kept by reference, so removals made on delete also change the list the caller passed in.
        mValues = items;
        LayOut = layout;
    }

    public ShoppingBag.ShoppType getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayOut, parent, false);
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(final HHolder appHolder, final int position) {
        final ShoppingBag.ShoppType app = getValueAt(position);
        appHolder.name.setText(app.product.title);
        String price="";
        // An empty price string leaves only the count part, for example " (2 unit)" with the unit
        // string in place of "unit".
        if("".equals(app.product.price))
            price="";
        else {
            price += Config.feeFormat(context, app.product.price);
        }
        // A Count of 0 is shown as 1, so Count 0 and Count 1 both read "(1 unit)", and Count 3
        // reads "(3 unit)".
        price +=" ("+(app.Count==0?1:app.Count)+" "+context.getString(R.string.store_unit)+")";
        appHolder.price.setText(price);

        // out-of-stock products are shown faded
        if (!app.product.in_stock) {
            // Alpha is set in both branches because a recycled row keeps the alpha of the item it
            // showed before.
            appHolder.mView.setAlpha(0.5f);
        } else {
            appHolder.mView.setAlpha(1.0f);
        }

        // The large product layout loads images at 350x350 and other layouts at 150x150, in both
        // cases decoded as ARGB_8888 and fitted to the center.
        if(LayOut== R.layout.store_one_product_large)
            Glide.with(context)
                    .load(app.product.getImageURL())
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter()
                    .override(350, 350)
                    .into(appHolder.icon);
        else
            Glide.with(context)
                    .load(app.product.getImageURL())
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter()
                    .override(150, 150)
                    .into(appHolder.icon);

        // Each variation entry becomes a line with its key, then a line with the pair's first
        // value, a colon, and the pair's second value formatted as a fee.
        if(app.variations_selected!=null && app.variations_selected.size()>0)
        {
            appHolder.fees.setVisibility(View.VISIBLE);
            // Recycled rows still hold the fee views of their earlier item, so they are removed
            // before the current ones are added.
            appHolder.fees.removeAllViews();
            for(String key : app.variations_selected.keySet())
            {
                View v = LayoutInflater.from(context).inflate(R.layout.store_one_fees,null);
                TextView t = (TextView) v.findViewById(R.id.store_attrs_title);
                t.setText(key+"\n"+app.variations_selected.get(key).first+" : "+Config.feeFormat(context,app.variations_selected.get(key).second.intValue()));
                appHolder.fees.addView(v);
            }
        }else
        {
            // A null or empty variation map hides the fee area completely.
            appHolder.fees.setVisibility(View.GONE);
        }

        appHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product title is put into the delete_bag text using Locale.US formatting.
                String message=String.format(Locale.US, context.getString(R.string.delete_bag), app.product.title);
                Config.showConfirm(context.getString(R.string.delete),message,context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same index is removed here and in ShoppingBag so the two lists keep
                        // matching; notifyDataSetChanged then rebinds every row, which sets new
                        // positions on each row's listeners.
                        mValues.remove(position);
                        ShoppingBag.Remove(position,new ShoppingBag.BagChange() {
                            @Override
                            public void OnBagChanges(List<ShoppingBag.ShoppType> bag) {
                                StoreShoppingBagActivity.refreshPrice();
                            }
                        },context);
                        notifyDataSetChanged();
                    }
                });

            }
        });

        appHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StoreOneProductActivity.class);
                // The product id is passed under the "ProductID" extra for
                // StoreOneProductActivity.
                intent.putExtra("ProductID", app.product.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends to the list held by reference and rebinds every row.
     */
    public void addAll(final Collection<? extends ShoppingBag.ShoppType> collection) {
        mValues.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Caches the icon, price, name, delete button and fee container of a row, so binding reads
     * them without searching the row again.
     */
    class HHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView icon = null;
        public TextView price = null;
        public TextView name = null;
        public LinearLayout fees;
        public ImageButton delete =null;
        public HHolder(final View view) {
            super(view);
            mView = view;
            icon = (ImageView) view.findViewById(R.id.store_product_icon);
            price = (TextView) view.findViewById(R.id.store_product_price);
            name = (TextView) view.findViewById(R.id.store_product_name);
            delete = (ImageButton) view.findViewById(R.id.store_bag_delete);
            fees = (LinearLayout) view.findViewById(R.id.store_onebag_fees);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
