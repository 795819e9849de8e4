/*
 * Each row shows the Pair's second text; the click listener captures the whole Pair and sends
 * first as VALUE and second as TITLE with the dates_index type, so the opened screen is keyed by
 * the date key and titled with the label. Rows are inflated from the layout given to the
 * constructor, and addAll appends to the list held here and redraws every row.
 */
package ir.selsalor.ac.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.selsalor.ac.IndexActivity;
import ir.selsalor.ac.R;

import java.util.Collection;
import java.util.List;

/**
 * One cell per archive date (first = the date key, second = its label); a tap opens that date's
 * posts in IndexActivity.
 */
public class RecyAdapterDate extends RecyclerView.Adapter<RecyAdapterDate.DateHolder> {

    private final Context context;
    private final int LayOut;
    /**
     * The caller's list, not a copy; first is sent unchanged as the VALUE extra.
     */
    private final List<Pair<String, String>> mValues;

    public RecyAdapterDate(Context context, int layout, List<Pair<String, String>> items) {
        this.context = context;
        LayOut = layout;
        mValues = items;
    }

    @Override
    public DateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DateHolder(LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false));
    }

    @Override
    public void onBindViewHolder(DateHolder holder, int position) {
        final Pair<String, String> date = mValues.get(position);
        holder.label.setText(date.second);
        // Replaced on every bind, so a recycled row opens the date it now shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IndexActivity.class);
                intent.putExtra(IndexActivity.IntentKeys.VALUE, date.first);
                intent.putExtra(IndexActivity.IntentKeys.TYPE, IndexActivity.TypeIndexs.dates_index);
                intent.putExtra(IndexActivity.IntentKeys.TITLE, date.second);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void addAll(Collection<? extends Pair<String, String>> items) {
        mValues.addAll(items);
        // Even an empty collection triggers a full redraw.
        notifyDataSetChanged();
    }

    class DateHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView label;

        public DateHolder(View view) {
            super(view);
            mView = view;
            label = (TextView) view.findViewById(R.id.date_label);
        }
    }
}
