/*
 * Shows event tags as buttons, one per row, each opening its tag's event through Config.OpenIntent
 * when tapped. Every row uses the single one_tag layout, and addAll appends more tags and redraws
 * the whole list.
 */
package ir.selsalor.ac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import bejo.jsonapi.EventTag;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.R;

import java.util.Collection;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.HHolder> {

    private final TypedValue mTypedValue = new TypedValue();
    int LayOut = R.layout.one_tag;
    private Context context;
    private List<EventTag> mValues;

    public TagsAdapter(final Context context, List<EventTag> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                mTypedValue,
                true);
        // The tap action uses this constructor context, not the row view's context.
        this.context = context;
        mValues = items;

    }

    public EventTag getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public TagsAdapter.HHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false);
        return new HHolder(view);
    }

    @Override
    public void onBindViewHolder(final HHolder appHolder, final int position) {
        final EventTag app = getValueAt(position);

        appHolder.btn.setText(app.title);

        appHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag's event string is passed unchanged, together with the stored constructor
                // context.
                Config.OpenIntent(app.event, context, null, true);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends to the same list object that was given to the constructor, then redraws every row.
     */
    public void addAll(Collection<? extends EventTag> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    class HHolder extends RecyclerView.ViewHolder {
        public View mView = null;
        public Button btn = null;

        public HHolder(View view) {
            super(view);
            mView = view;
            btn = (Button) view.findViewById(R.id.one_tag_button);
        }

        @Override
        public String toString() {
            return btn.getText() + "";
        }
    }
}
