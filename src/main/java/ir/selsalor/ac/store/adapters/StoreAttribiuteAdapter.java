/*
 * Binds a list of product attributes to a RecyclerView. Each row shows the attribute name in its
 * title view, then one inflated store_txt_attribiute text view per option, appended inside the
 * row's LinearLayout. The row layout comes from the constructor, and addAll appends to the same
 * list the caller passed in.
 */
package ir.selsalor.ac.store.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Attribute;

import ir.selsalor.ac.R;

import java.util.Collection;
import java.util.List;

public class StoreAttribiuteAdapter extends RecyclerView.Adapter<StoreAttribiuteAdapter.HHolder> {
    private final TypedValue mTypedValue = new TypedValue();
    private Context context=null;
    private List<Attribute> mValues;
    int LayOut = R.layout.store_one_attribiute;

    public StoreAttribiuteAdapter(Context context, int layout, List<Attribute> items) {

        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.context=context;
        mValues = items;
        // The layout passed in replaces the store_one_attribiute default, so onCreateViewHolder
        // inflates whichever layout the caller chose.
        LayOut = layout;
    }

    public Attribute getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public HHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayOut, parent, false );
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(final HHolder appHolder, final int position) {
        final Attribute app = getValueAt(position);
        appHolder.name.setText(app.name);
        // keep the title view, drop the option views of a recycled row
        if(appHolder.grid.getChildCount()>1)
            appHolder.grid.removeViews(1, appHolder.grid.getChildCount()-1);
        // Option views are inflated again on every bind, so an attribute with three options ends
        // with four children: the kept title and three options.
        for(String opt : app.options)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.store_txt_attribiute,null);
            TextView t = (TextView) v.findViewById(R.id.store_attrs_title);
            t.setText(opt);
            appHolder.grid.addView(v);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The list is held by reference, so appended items also appear in the caller's list;
     * notifyDataSetChanged then rebinds every row.
     */
    public void addAll(final Collection<? extends Attribute> collection) {
        mValues.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Caches the title view and the option container so binding does not search the row again.
     */
    class HHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView name = null;
        public LinearLayout grid;
        public HHolder(final View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.store_attrs_title);
            grid = (LinearLayout) view.findViewById(R.id.store_attrs_lin);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
