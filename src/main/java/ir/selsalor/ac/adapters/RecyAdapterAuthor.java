/*
 * Each row is inflated from the layout given to the constructor and bound from the Author at its
 * position: the name comes from JA_Config.getAuthorName and the avatar is loaded by Glide. The
 * click listener captures that author and name, so the IndexActivity it opens gets the author's id
 * as text, the authors_index type and the same name as its title. addAll appends to the list held
 * here and redraws every row.
 */
package ir.selsalor.ac.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.Author;

import com.bumptech.glide.Glide;

import ir.selsalor.ac.IndexActivity;
import ir.selsalor.ac.JA_Config;
import ir.selsalor.ac.R;

import java.util.Collection;
import java.util.List;

/**
 * One cell per author, with avatar and name; a tap opens the author's posts in IndexActivity.
 */
public class RecyAdapterAuthor extends RecyclerView.Adapter<RecyAdapterAuthor.AuthorHolder> {

    private final Context context;
    private final int LayOut;
    /**
     * The list passed to the constructor, not a copy, so addAll changes the caller's list too.
     */
    private final List<Author> mValues;

    public RecyAdapterAuthor(Context context, int layout, List<Author> items) {
        this.context = context;
        LayOut = layout;
        mValues = items;
    }

    @Override
    public AuthorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuthorHolder(LayoutInflater.from(parent.getContext()).inflate(LayOut, parent, false));
    }

    @Override
    public void onBindViewHolder(AuthorHolder holder, int position) {
        final Author author = mValues.get(position);
        // Computed once and used both as the row label and as the title of the screen the tap
        // opens.
        final String name = JA_Config.getAuthorName(author);
        holder.name.setText(name);
        Glide.with(context).load(Author.getAvatarURL(author, false))
                .placeholder(R.drawable.drawer_header_profile)
                .dontAnimate()
                .fitCenter()
                .into(holder.avatar);
        // A new listener on every bind replaces the one left from the holder's previous author.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IndexActivity.class);
                // The id goes out as a String extra: id 42 becomes "42".
                intent.putExtra(IndexActivity.IntentKeys.VALUE, "" + author.id);
                intent.putExtra(IndexActivity.IntentKeys.TYPE, IndexActivity.TypeIndexs.authors_index);
                intent.putExtra(IndexActivity.IntentKeys.TITLE, name);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void addAll(Collection<? extends Author> items) {
        mValues.addAll(items);
        // notifyDataSetChanged rebinds all rows, not only the appended ones.
        notifyDataSetChanged();
    }

    class AuthorHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView avatar;
        public TextView name;

        public AuthorHolder(View view) {
            super(view);
            mView = view;
            avatar = (ImageView) view.findViewById(R.id.author_avatar);
            name = (TextView) view.findViewById(R.id.author_name);
        }
    }
}
