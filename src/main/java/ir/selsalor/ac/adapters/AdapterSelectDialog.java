/*
 * Inflates the given layout once per new row and keeps its two text views in a SelectHolder stored
 * as the row's tag, so a recycled row skips the lookups. getView fills the title and value from
 * the Pair at that position and then hands the row and its holder to the event, so the caller's
 * per-row changes are applied on top of the defaults.
 */
package ir.selsalor.ac.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ir.selsalor.ac.R;

/**
 * Rows of a selection dialog: each Pair shows its first text as the title and its second as the
 * value (hidden when empty). SelectDialogEvent.OnView is called for every row it binds.
 */
public class AdapterSelectDialog extends BaseAdapter {
    private final Context context;
    private final int layout;
    private final List<Pair<String, String>> items;
    /**
     * May be null; getView then skips the per-row callback.
     */
    private final SelectDialogEvent<Integer> event;

    public AdapterSelectDialog(Context context, int layout, List<Pair<String, String>> items, SelectDialogEvent<Integer> event) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.event = event;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; the rows carry no separate key.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SelectHolder holder;
        // A new row is inflated without attaching it to parent, and its holder goes into the tag;
        // a recycled row reads the tag back, so if OnView sets a different tag the cast fails on
        // reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new SelectHolder(view);
            view.setTag(holder);
        } else {
            holder = (SelectHolder) view.getTag();
        }
        Pair<String, String> item = items.get(position);
        // Either text view may be absent from the layout; findViewById then returned null and that
        // part is skipped.
        if (holder.title != null)
            holder.title.setText(item.first);
        if (holder.value != null) {
            // Null and "" both count as empty: Pair("Size", "") shows only the title, and the
            // value view is cleared and GONE so a recycled row neither keeps old text nor takes
            // space.
            boolean empty = item.second == null || item.second.isEmpty();
            holder.value.setText(empty ? "" : item.second);
            holder.value.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        // Runs after the defaults, so the callback can override them; it gets the position, not
        // the item.
        if (event != null)
            event.OnView(position, parent, view, holder);
        return view;
    }

    public static class SelectHolder {
        public View mView;
        public TextView title;
        public TextView value;

        public SelectHolder(View view) {
            mView = view;
            title = (TextView) view.findViewById(R.id.select_dialog_title);
            value = (TextView) view.findViewById(R.id.select_dialog_value);
        }
    }
}
