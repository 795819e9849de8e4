/*
 * Builds one row per product attribute, with a title and one radio option for each label-and-price
 * pair, and stores the chosen option's index in the variation's Selected field. Each getView
 * inflates a new row and ignores convertView, so options are rebuilt from the data every time.
 * Selection state lives only in the variation objects, which getAll hands back to the caller. The
 * radio group's tag holds the currently checked button, so the listener can uncheck the previous
 * one by hand.
 */
package ir.selsalor.ac.store.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Attribute;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.R;

import java.util.List;

public class StoreSelectAttribiuteAdapter extends ArrayAdapter<Attribute.JoAppVariation> {
    int LayOut = R.layout.store_one_attribiute;
    private List<Attribute.JoAppVariation> mValues;
    private Context context;
    private LayoutInflater inflater;

    public StoreSelectAttribiuteAdapter(Context context, int viewLayout, List<Attribute.JoAppVariation> items) {
        super(context, viewLayout, items);
        mValues = items;
        this.context = context;
        LayOut = viewLayout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Attribute.JoAppVariation getValueAt(int position) {
        return mValues.get(position);
    }

    public List<Attribute.JoAppVariation> getAll() {
        return mValues;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Attribute.JoAppVariation variation = mValues.get(position);
        // A fresh row is inflated on every call, so option views never pile up on a reused group.
        final HHolder holder = new HHolder(this.inflater.inflate(LayOut, null));
        holder.name.setText(variation.name);
        int index = 0;
        for (Pair<String, Integer> value : variation.variations) {
            // Copies the loop index into a final variable for the listener to capture.
            final int ind = index;
            View optionView = LayoutInflater.from(context).inflate(R.layout.store_one_select_attr, null);
            final RadioButton radio = (RadioButton) optionView.findViewWithTag("radio");
            radio.setText(value.first);
            TextView price = (TextView) optionView.findViewById(R.id.store_attrs_fee);
            price.setText(Config.feeFormat(context, value.second.intValue()));
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Unchecks the button recorded on the group, then records this one. This
                        // keeps one option checked per attribute.
                        RadioButton tag = (RadioButton) holder.grid.getTag();
                        if (tag != null)
                            tag.setChecked(false);
                        holder.grid.setTag(radio);
                        variation.Selected = ind;
                    }
                }
            });
            // With only one option it is selected automatically; a rebuilt row checks the option
            // chosen before.
            if (variation.variations.size() == 1) {
                variation.Selected = 0;
                radio.setChecked(true);
            } else if (variation.Selected == ind)
                radio.setChecked(true);
            // Tapping the price checks the option's radio, which goes through the same listener.
            price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio.setChecked(true);
                }
            });
            holder.grid.addView(optionView);
            index++;
        }
        return holder.mView;
    }

    /**
     * A plain holder, not a RecyclerView one, made anew on every getView.
     */
    class HHolder {
        public TextView name = null;
        public View mView;
        public RadioGroup grid;

        public HHolder(View view) {
            super();
            mView = view;
            name = (TextView) view.findViewById(R.id.store_attrs_title);
            grid = (RadioGroup) view.findViewById(R.id.store_attrs_lin);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }
}
