/*
 * onBindViewHolder fills a CommentHolder from the Comment at its position and asks
 * getParentPosition where its parent sits; the RecyclerView given to the constructor is where a
 * tap on the reply line scrolls. A negative rating hides the rating bar. The parent is looked up
 * only among the comments held here, so a reply shows its line only once its parent is loaded;
 * addAll appends to the caller's list and rebinds every row, so earlier replies can gain their
 * line after a later page arrives.
 */
package ir.selsalor.ac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import bejo.jsonapi.Comment;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.JA_Config;
import ir.selsalor.ac.R;

import java.util.Collection;
import java.util.List;

/**
 * One row per comment: name, HTML content, date and rating. A reply shows a line naming its
 * parent; a tap on it scrolls the list to the parent comment.
 */
public class RecyAdapterComment extends RecyclerView.Adapter<RecyAdapterComment.CommentHolder> {

    private final Context context;
    private final int LayOut;
    private final List<Comment> mValues;
    /**
     * The view that shows these rows; used only to scroll to a parent.
     */
    private final RecyclerView list;

    public RecyAdapterComment(Context context, int layout, List<Comment> items, RecyclerView list) {
        this.context = context;
        LayOut = layout;
        mValues = items;
        this.list = list;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        Comment comment = mValues.get(position);
        holder.name.setText(JA_Config.getCommentName(comment));
        // The content arrives as HTML and is turned into styled text by Config.htmlString.
        holder.content.setText(Config.htmlString(comment.content));
        holder.date.setText(comment.date);
        // Both cases set visibility, so a recycled row never keeps another comment's bar: rating
        // -1 hides it, while 0 shows an empty bar.
        holder.rating.setVisibility(comment.rating < 0 ? View.GONE : View.VISIBLE);
        if (comment.rating >= 0) holder.rating.setRating(comment.rating);

        // Final so the click listener can capture it; it is the position read at bind time.
        final int parent = getParentPosition(comment);
        holder.reply.setVisibility(parent < 0 ? View.GONE : View.VISIBLE);
        if (parent >= 0) {
            holder.reply.setText(context.getString(R.string.comment_reply_to, JA_Config.getCommentName(mValues.get(parent))));
            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.smoothScrollToPosition(parent);
                }
            });
        }
    }

    /**
     * The parent's position in the list: parent_position when the server sent it, otherwise found
     * by the parent's id; -1 when the comment is no reply or its parent is not loaded.
     */
    private int getParentPosition(Comment comment) {
        // A parent of 0 or less marks a top-level comment.
        if (comment.parent <= 0) return -1;
        // parent_position is used only when in range: with 10 comments loaded, 12 falls through to
        // the search by id.
        if (comment.parent_position >= 0 && comment.parent_position < mValues.size())
            return comment.parent_position;
        // Linear scan over the loaded comments; the first with the parent's id wins, so each bind
        // of such a reply costs up to one pass.
        for (int i = 0; i < mValues.size(); i++)
            if (mValues.get(i).id == comment.parent) return i;
        return -1;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void addAll(Collection<? extends Comment> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    class CommentHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView content;
        public TextView date;
        public TextView reply;
        public RatingBar rating;

        public CommentHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.comment_name);
            content = (TextView) view.findViewById(R.id.comment_content);
            date = (TextView) view.findViewById(R.id.comment_date);
            reply = (TextView) view.findViewById(R.id.comment_reply);
            rating = (RatingBar) view.findViewById(R.id.comment_rating);
        }
    }
}
