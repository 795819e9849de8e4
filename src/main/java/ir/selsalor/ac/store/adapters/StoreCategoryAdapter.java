/*
 * Builds the store home list from one mixed list: an optional slider list, then an optional tag
 * list, then categories, each shown with its own holder and layout. The constructor packs all of
 * them into mValues, and getItemViewType tells the entries apart by type, so onCreateViewHolder
 * and onBindViewHolder pick the matching branch. Category rows put their products in a nested
 * horizontal list through setCategoryProducts. That method shares a slug-keyed product cache
 * across binds, so a category that arrives without products can reuse a list seen earlier for the
 * same slug.
 */
package ir.selsalor.ac.store.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bejo.jsonapi.Category;
import bejo.jsonapi.EventTag;
import bejo.jsonapi.Slider;
import bejo.woo.Res.ProductModels.Image;
import bejo.woo.Res.ProductModels.Product;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.tmall.ultraviewpager.UltraViewPager;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.Extensions;
import ir.selsalor.ac.R;
import ir.selsalor.ac.adapters.ImageChipsAdapter;
import ir.selsalor.ac.adapters.ImagePagerAdapter;
import ir.selsalor.ac.adapters.SelectDialogEvent;
import ir.selsalor.ac.adapters.TagsAdapter;
import ir.selsalor.ac.store.ImageFragment;
import ir.selsalor.ac.store.StoreProductsActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class StoreCategoryAdapter extends RecyclerView.Adapter {

    /**
     * View type values returned by getItemViewType; onCreateViewHolder treats any value other than
     * category or slider as tags.
     */
    private static final int ITEM_TYPE_CATEGORY = 0;
    private static final int ITEM_TYPE_SLIDER = 1;
    private static final int ITEM_TYPE_TAGS = 2;
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Maps a category slug to the first product list seen for it; setCategoryProducts writes and
     * reads it, and nothing in this class removes entries.
     */
    private Hashtable<String, List<Product>> cache = new Hashtable();
    private Context context;
    /**
     * Holds at most one List<Slider>, at most one List<EventTag>, and then Category entries, in
     * that order; the lists are stored as they are, not copied.
     */
    private List<Object> mValues;

    public StoreCategoryAdapter(Context context, List<Category> items,
                                List<Slider> sliders,
                                List<EventTag> eventTags) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.context = context;
        mValues = new ArrayList<>();
        // Each non-empty list becomes a single row. For example, 2 sliders, no tags and 5
        // categories give 6 rows, with the categories at positions 1 to 5.
        if (sliders != null && sliders.size() > 0) mValues.add(sliders);
        if (eventTags != null && eventTags.size() > 0) mValues.add(eventTags);
        mValues.addAll(items);

    }

    /**
     * Returns the raw entry; callers cast it according to getItemViewType.
     */
    public Object getValueAt(int position) {
        return mValues.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == ITEM_TYPE_CATEGORY) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_one_category, parent, false);
            holder = new HHolder(view);
        } else if (viewType == ITEM_TYPE_SLIDER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_one_slider, parent, false);
            holder = new HHolderSlider(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recycle_view, parent, false);
            holder = new HHolderTags(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int TYPE = getItemViewType(position);
        if (TYPE == ITEM_TYPE_SLIDER) {
            final List<Slider> sliders = (List<Slider>) getValueAt(position);
            // Pads the slider list in place by repeating the first slide until it holds more than
            // three entries: 1 slide becomes 4 copies, and 3 slides become 4. The same list object
            // sits in mValues and in the caller's list, so later binds find it already padded.
            // get(0) exists because the constructor only stores non-empty lists.
            while (sliders.size() <= 3) {
                sliders.add(sliders.get(0));
            }
            final HHolderSlider holder = (HHolderSlider) viewHolder;
            holder.imagePager.setAlwaysDrawnWithCacheEnabled(true);
            // A new pager adapter and new fragments are made on every bind from the activity's
            // support FragmentManager, so context must be a FragmentActivity.
            ImagePagerAdapter adapter = new ImagePagerAdapter(((FragmentActivity) context).getSupportFragmentManager());
            int i = 0;
            for (final Slider slide : sliders) {
                Image img = new Image();
                img.src = slide.url;
                ImageFragment frag = new ImageFragment();
                frag.setImageFragment(img.src, i);
                i++;
                // Only slides with a non-empty intent string get a click handler, so slide.intent
                // must not be null.
                if (slide.intent.length() > 0) {
                    frag.setOnClickEvent(new SelectDialogEvent<Integer>() {
                        @Override
                        public void onSelect(Integer position, Dialog d) {
                            Config.OpenIntent(slide.intent, context, null, true);
                        }
                    });
                }
                adapter.addFragment(frag, img);
            }
            holder.imagePager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            holder.imagePager.setAdapter(adapter);
            // The indicator is set up after setAdapter in three steps: initIndicator, then
            // configuration, then build. Its radius is 2dp converted to pixels for the current
            // screen density.
            holder.imagePager.initIndicator();
            holder.imagePager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusColor(context.getResources().getColor(R.color.color_btns))
                    .setNormalColor(context.getResources().getColor(R.color.color_btns_txt))
                    .setMargin(0, 0, 0, 7)
                    .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
            holder.imagePager.getIndicator()
                    .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            holder.imagePager.getIndicator().build();
            holder.imagePager.setInfiniteLoop(true);
            // Pages wrap around endlessly and advance every 5000 ms.
            holder.imagePager.setAutoScroll(5000);
        } else if (TYPE == ITEM_TYPE_TAGS) {
            final HHolderTags holder = (HHolderTags) viewHolder;
            // The third argument reverses the layout, so the tags start from the far end of the
            // row.
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            List<EventTag> tags = (List<EventTag>) getValueAt(position);
            TagsAdapter adapter = new TagsAdapter(context, tags);
            holder.scroll.setLayoutManager(layoutManager2);
            holder.scroll.setAdapter(adapter);
        } else {
            Category category = (Category) getValueAt(position);
            HHolder holder = (HHolder) viewHolder;
            // The parent is looked up among the adapter's own entries and is used only for the
            // name label.
            Category parnet = category.getParent(mValues);
            boolean hasSlider = category.sliders != null && category.sliders.size() > 0;
            holder.sliders.setVisibility(hasSlider ? View.VISIBLE : View.GONE);
            if (hasSlider) {
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
                ImageChipsAdapter chipsAdapter = new ImageChipsAdapter(context, category.sliders);
                holder.sliders.setLayoutManager(layoutManager2);
                holder.sliders.setAdapter(chipsAdapter);
            }
            // The countdown is hidden for a category without one, so a recycled holder does not
            // keep a counter from an earlier category.
            if (category.timedown > 0) {
                holder.counter_time.setVisibility(View.VISIBLE);
                Config.startTimeDown(holder.counter_time, category.timedown);
            } else holder.counter_time.setVisibility(View.GONE);
            // When the extension flag is on, the label reads "Parent • Child"; a category with no
            // parent shows only its own title.
            if (Extensions.ShowLBLStoreParentCategore())
                holder.name.setText((parnet != null ? parnet.title + " • " : "") + category.title);
            else holder.name.setText(category.title);
            // Only values starting with "http" are loaded as images, showing the icon again on a
            // recycled holder; anything else hides it.
            if (category.image.startsWith("http")) {
                holder.icon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(category.image)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(150, 150)
                        .fitCenter()
                        .into(holder.icon);
            } else holder.icon.setVisibility(View.GONE);
            // A new horizontal, reversed layout manager is set on each bind before the products
            // are attached.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            holder.products.setLayoutManager(layoutManager);
            setCategoryProducts(holder.products, holder, position);
            holder.other.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, StoreProductsActivity.class);
                    String slug = category.slug;
                    // A category with id -999 passes an empty slug instead of its own.
                    if (category.id == -999)
                        slug = "";
                    intent.putExtra("CATEGORE", slug);
                    intent.putExtra("CATEGORENAME", category.title);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A non-ArrayList entry is a category. An ArrayList whose first element is a Slider is the
        // slider row, and any other ArrayList is the tags row. Reading element 0 is safe only
        // because the constructor skips empty lists.
        return (this.mValues.get(position) instanceof ArrayList) ?
                (((ArrayList) this.mValues.get(position)).get(0) instanceof Slider ? ITEM_TYPE_SLIDER : ITEM_TYPE_TAGS) : ITEM_TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends categories after the existing rows and redraws the whole list.
     */
    public void addAll(Collection<? extends Category> val) {
        mValues.addAll(val);
        this.notifyDataSetChanged();
    }

    /**
     * Positions at or beyond the current size are ignored.
     */
    public void remove(int pos) {
        if (pos < mValues.size()) {
            mValues.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Shows the category's products, caching them by slug. A category without its own products
     * falls back to the cache and its row is hidden if the cached list is empty.
     */
    private void setCategoryProducts(RecyclerView products, HHolder holder, int pos) {
        Category category = (Category) getValueAt(pos);
        // Shown again first, as a recycled holder may have been hidden for an earlier category.
        holder.mView.setVisibility(View.VISIBLE);
        // A category carrying a list shows it, and an empty list hides the whole category row. For
        // example, if category A has slug "x" and 3 products, it caches them under "x". A later
        // category with slug "x" and null products then shows those 3 products.
        if (category.products != null) {
            StoreProductAdapter storeProductAdapter = new StoreProductAdapter(context, R.layout.store_one_product_small, category.products);
            products.setAdapter(storeProductAdapter);
            holder.products.setVisibility(View.VISIBLE);
            if (category.products.size() == 0)
                holder.mView.setVisibility(View.GONE);
            // Only the first list per slug is stored; a later, different list for the same slug
            // does not replace it.
            if (!cache.containsKey(category.slug))
                cache.put(category.slug, category.products);
        } else {
            String key = category.slug;
            // INVISIBLE keeps the row's space. If the slug is not cached, the product list stays
            // invisible while the category header stays shown.
            holder.products.setVisibility(View.INVISIBLE);
            if (cache.containsKey(key)) {
                if (cache.get(key).size() == 0)
                    holder.mView.setVisibility(View.GONE);
                else {
                    StoreProductAdapter storeProductAdapter = new StoreProductAdapter(context, R.layout.store_one_product_small, cache.get(key));
                    products.setAdapter(storeProductAdapter);
                    holder.products.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds the views of one category row, each looked up once when the holder is created.
     */
    class HHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public View other = null;
        public TextView name = null;
        public RecyclerView products = null;
        public RecyclerView sliders = null;
        public LinearLayout counter_time = null;
        public View mView;

        public HHolder(View view) {
            super(view);
            mView = view;
            icon = (ImageView) view.findViewById(R.id.store_category_icon);
            // Tapping this view opens the full product list for the category, wired in
            // onBindViewHolder.
            other = (View) view.findViewById(R.id.store_category_countinu);
            name = (TextView) view.findViewById(R.id.store_category_name);
            products = (RecyclerView) view.findViewById(R.id.store_category_products);
            sliders = (RecyclerView) view.findViewById(R.id.store_category_sliders);
            counter_time = (LinearLayout) view.findViewById(R.id.counter_time);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }

    /**
     * Holds the horizontal list that shows the event tags.
     */
    class HHolderTags extends RecyclerView.ViewHolder {

        public RecyclerView scroll;

        public HHolderTags(View view) {
            super(view);
            scroll = (RecyclerView) view.findViewById(R.id.horizontal_recycle_view);
        }

        @Override
        public String toString() {
            return "Tags:";
        }
    }

    /**
     * Sizes the pager from the screen's shorter side, whatever the orientation. For example,
     * 1080x1920 gives a 1080-pixel width and a 540-pixel height. It reads the outer adapter's
     * context, so the class cannot be static.
     */
    class HHolderSlider extends RecyclerView.ViewHolder {
        public UltraViewPager imagePager;

        public HHolderSlider(View view) {
            super(view);
            imagePager = (UltraViewPager) view.findViewById(R.id.store_image_slider);
            ViewGroup.LayoutParams params = imagePager.getLayoutParams();
            Pair<Integer, Integer> sizes = Config.getScreenSize(context);
            int heightPixels = sizes.first > sizes.second ? sizes.first : sizes.second;
            int widthPixels = sizes.first < sizes.second ? sizes.first : sizes.second;
            params.width = widthPixels;
            params.height = params.width / 2;
            // The row itself fills the parent's width and wraps its height around the pager.
            ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params2);
            imagePager.setClickable(true);
        }

        @Override
        public String toString() {
            return "Slider";
        }
    }
}
