/*
 * Shows a list of posts in a RecyclerView, optionally headed by one horizontal slider row. When
 * sliders exist, the constructor inserts a null entry at position 0 of the given list.
 * getItemViewType turns that null into the slider layout and every other entry into the post
 * layout, and onCreateViewHolder inflates whatever layout id it receives as the view type.
 * onBindViewHolder either attaches a nested horizontal adapter over the sliders or fills a post
 * row and wires its tap and long-press actions.
 */
package ir.selsalor.ac.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Post;
import bejo.jsonapi.Slider;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import ir.selsalor.ac.CommentActivity;
import ir.selsalor.ac.Config;
import ir.selsalor.ac.JA_Config;
import ir.selsalor.ac.OnePageActivity;
import ir.selsalor.ac.R;
import ir.selsalor.ac.store.StoreOneProductActivity;

import java.util.Collection;
import java.util.List;

public class RecyAdapterPost extends RecyclerView.Adapter<RecyAdapterPost.PostHolder> {

    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Thumbnail size read from resources in the constructor. A value of 0 selects the large
     * thumbnail with no resize; any positive value selects the small thumbnail, resized to a
     * square of that size.
     */
    private int thumb_size = 200;
    /**
     * Layout id for post rows, which also serves as their view type. The constructor replaces it
     * with the layout named by its layout argument.
     */
    int LayOut = R.layout.one_news_large;
    int SliderLayout = R.layout.one_slider_news;
    private List<Slider> mSliders;
    private List<Post> mValues;

    public RecyAdapterPost(final Context context, String layout, List<Post> items, List<Slider> sliders) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                mTypedValue,
                true);

        mSliders = sliders;

        // This changes the caller's list: the null at index 0 is the slider placeholder, so every
        // real post moves up by one position, and a list with sliders but no posts still has one
        // row.
        if (hasSlider()) {
            items.add(0, null);//one for slider
        }

        mValues = items;
        // The layout argument is a resource name; one_news_large is passed as the fallback id.
        LayOut = Config.getStringResourceByName(context, "layout", layout, R.layout.one_news_large);

        // Looks up an integer resource named thumb_size_ plus the layout name, for example
        // thumb_size_one_news_large, so each row layout can carry its own thumbnail size.
        int thumb_size_id = Config.getStringResourceByName(context, "integer", "thumb_size_" + layout, R.integer.thumb_size_one_news_large);
        Resources resources = context.getResources();
        thumb_size = resources.getInteger(thumb_size_id > 0 ? thumb_size_id : 200);

    }


    /**
     * Sliders count only when the list is non-null and non-empty; the constructor relies on this
     * to decide whether to insert the placeholder.
     */
    public boolean hasSlider() {
        return mSliders != null && mSliders.size() > 0;
    }

    public Post getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Post p = getValueAt(position);

        // Returns a layout resource id rather than a small constant, which is why
        // onCreateViewHolder can inflate the view type directly.
        return p == null ? SliderLayout : LayOut;
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id from getItemViewType; the root of the slider layout must be a
        // RecyclerView for the cast in onBindViewHolder.
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(final PostHolder appHolder, final int position) {
        final Post app = getValueAt(position);
        final Context context = appHolder.mView.getContext();

        if (app == null) {
            final RecyclerView slider = (RecyclerView) appHolder.mView;

            // reverseLayout is true, so slider items are laid out from the end edge toward the
            // start.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            // A new adapter and layout manager are created every time the slider row is bound.
            final ImageChipsAdapter adpater = new ImageChipsAdapter(context, mSliders);

            slider.setLayoutManager(layoutManager);
            slider.setAdapter(adpater);

        } else {//not slider

            appHolder.title.setText(Config.htmlString(app.title));
//Date
            String date = app.date;
            // Keeps only the text before the first space, so a value such as "day time" becomes
            // "day"; a value without a space is shown unchanged.
            if (date.contains(" ")) date = date.split(" ")[0];
            appHolder.date.setText(date);
//Icon
            appHolder.icon.setImageDrawable(null);
//Short
            appHolder.short_txt.setText(Config.getShortString(app.excerpt, 150, "..."));

//Author
            appHolder.author.setText(JA_Config.getAuthorName(app.author));
//Has Comment
            appHolder.post_has_comment.setVisibility(app.comment_count > 0 ? View.VISIBLE : View.GONE);

//Thumbnail
            try {
                String imageURL;

                // A thumb_size of 0 means full size: the large thumbnail URL is used and no
                // override is applied further down.
                if (thumb_size == 0) {
                    imageURL = JA_Config.getThumbLarg(app).trim();
                } else {
                    imageURL = JA_Config.getThumbSmall(app).trim();
                }

                // An empty URL hides the image view entirely instead of leaving the placeholder
                // showing.
                if (!imageURL.isEmpty()) {
                    final DrawableTypeRequest<String> glide = Glide.with(context).load(imageURL);
                    final BitmapTypeRequest<String> bitmapRequest = glide.asBitmap();
                    bitmapRequest.format(DecodeFormat.PREFER_ARGB_8888);

                    glide.placeholder(R.drawable.alt_256);
                    // override fixes the decoded size to a square of thumb_size, so 200 gives 200
                    // by 200.
                    if (thumb_size > 0) {
                        glide.override(thumb_size, thumb_size);
                    }
                    glide.fitCenter().dontAnimate();
                    glide.into(appHolder.icon);
                    appHolder.icon.setVisibility(View.VISIBLE);
                } else appHolder.icon.setVisibility(View.GONE);

            } catch (Exception bb) {
            }

            appHolder.mView.setLongClickable(true);
            // The tap target depends on app.type. Products open the store page only when
            // WooCommerce is enabled, joapp_intent posts hand their url to Config.OpenIntent, and
            // any other type opens the single post page with its id and modified value.
            appHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    //if is product
                    if (app.type.equals("product")) {

                        if (JsonAPI.UsingWoocommerce) {
                            Intent intent = new Intent(context, StoreOneProductActivity.class);
                            intent.putExtra("ProductID", app.id);

                            // The cast requires the row's context to be an Activity; the icon is
                            // passed as the view for the transition.
                            Config.startActivityAnimation((Activity) context, intent, appHolder.icon);

                        } else {
                            Config.showToastDefault(context, context.getString(R.string.empty_data));
                        }

                    } else {
                        //if is intent
                        if (app.type.equals("joapp_intent")) {
                            Config.OpenIntent(app.url, context, null, true);

                        } else {

                            Intent intent = new Intent(context, OnePageActivity.class);

                            intent.putExtra("id", app.id);
                            intent.putExtra("modified", app.modified);
                            Config.startActivityAnimation((Activity) context, intent, appHolder.icon);
                        }
                    }

                }
            });

            //Comments
            appHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {

                    // A long press opens the comment list when comments exist. Otherwise a
                    // snackbar offers a write action whose intent also carries open=true.
                    if (app.comment_count > 0) {
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("id", app.id);
                        intent.putExtra("allow", true);
                        context.startActivity(intent);

                    } else {

                        View.OnClickListener onclik_comment = new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                Intent intent = new Intent(context, CommentActivity.class);
                                intent.putExtra("id", app.id);
                                intent.putExtra("allow", true);
                                intent.putExtra("open", true);
                                context.startActivity(intent);

                            }
                        };

                        Config.showSnackbarDefault(context, v, context.getString(R.string.comment_empty), context.getString(R.string.write_comment), Snackbar.LENGTH_LONG, onclik_comment, null);

                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });


        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends after the existing rows, including the slider placeholder at 0, then redraws the
     * whole list.
     */
    public void addAll(Collection<? extends Post> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so binding reuses these references.
     */
    class PostHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView icon = null;
        public ImageView post_has_comment = null;
        public TextView title = null;
        public TextView short_txt = null;
        public TextView date = null;
        public TextView author = null;

        public PostHolder(View view) {
            super(view);
            mView = view;

            icon = (ImageView) view.findViewById(R.id.avatar);
            post_has_comment = (ImageView) view.findViewById(R.id.post_has_comment);
            date = (TextView) view.findViewById(R.id.text_date);
            title = (TextView) view.findViewById(R.id.text1);
            short_txt = (TextView) view.findViewById(R.id.text_short_txt);
            author = (TextView) view.findViewById(R.id.text_author);

        }

        @Override
        public String toString() {
            return title.getText().toString();
        }
    }
}
