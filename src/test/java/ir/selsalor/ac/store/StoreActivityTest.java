/*
 * Checks the store home list, its looping image slider, the New products "more" link, and the
 * category adapter's hiding of categories without products. It also holds helpers the other store
 * tests import. layout makes a view bind rows without a screen, toast reads the latest toast, and
 * choose taps a row in the newest dialog's list. choose finds that list anywhere in the dialog's
 * view tree through findList. If no row matches, it fails and lists every dialog text.
 */
package ir.selsalor.ac.store;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bejo.jsonapi.Category;
import bejo.woo.Res.ProductModels.Product;
import ir.selsalor.ac.MainActivity;
import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;
import ir.selsalor.ac.adapters.ImagePagerAdapter;
import ir.selsalor.ac.store.adapters.StoreCategoryAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreActivityTest extends ServerTest {

    /** Lays the view out 1080 px wide and height px high (tall enough binds every row). */
    static void layout(View view, int height) {
        // EXACTLY fixes the size whatever the content, so a RecyclerView creates as many rows as
        // fit in height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The text of the last toast (Config.showToastDefault's own view), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Assumes the toast's view is itself a TextView.
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    /** Taps the row showing text in the list of the dialog shown last (Config's select dialogs). */
    static void choose(String text) {
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, not taken from visible children, so every
            // row can be matched even if the dialog's list was never laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                // Fires the list's item-click listener with both position and id set to i.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + dialogTexts());
    }

    private static ListView findList(View view) {
        // Searches depth-first in child order. The first ListView found wins, and null comes back
        // when there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void storeHomeShowsSlidersTagsAndCategoriesWithProducts() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The store button becomes visible only after the main screen has loaded, so it is clicked
        // only once visible.
        waitFor(() -> main.findViewById(R.id.showStore).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.showStore).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());

        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class, started).setup().get();
        final RecyclerView list = (RecyclerView) store.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        layout(list, 20000);
        // The shop's slider row first, then its tags, then the categories with their newest products.
        UltraViewPager slider = (UltraViewPager) list.getChildAt(0).findViewById(R.id.store_image_slider);
        assertTrue(((ImagePagerAdapter) slider.getAdapter()).getItem(0).URL.endsWith("img/slide6.png"));
        assertTrue(shows(list.getChildAt(1), "Android"));
        String all = texts(list).toString();
        // Matched against all row texts joined, so the order of the names does not matter.
        for (String name : new String[]{"New products", "Phones", "Accessories", "Offers", "Phone X", "Phone Lite", "Headphones", "Charger"})
            assertTrue(name + " in " + all, all.contains(name));
        assertEquals(store.getString(R.string.store_home), store.getSupportActionBar().getTitle());
    }

    @Test
    public void sliderShowsItsImageAtOnceThenPagesLoopsAndOpensTheSlide() {
        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) store.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        layout(list, 20000);
        UltraViewPager slider = (UltraViewPager) list.getChildAt(0).findViewById(R.id.store_image_slider);
        ImagePagerAdapter pages = (ImagePagerAdapter) slider.getAdapter();
        // The looped page in view shows its fragment at once, then on each step round to the first again.
        for (int step = 0; step <= pages.getCount(); step++) {
            if (step > 0) slider.scrollNextPage();
            layout(list, 20000);
            // Runs pending main-looper tasks so fragment work finishes before the check.
            shadowOf(Looper.getMainLooper()).idle();
            ImageFragment shown = pages.getItem(slider.getCurrentItem());
            // The current page's fragment must be added, and its view must sit directly in the
            // inner ViewPager.
            assertTrue("page " + step, shown.isAdded() && shown.getView().getParent() == slider.getViewPager());
        }
        pages.getItem(slider.getCurrentItem()).getView().findViewById(R.id.image_view).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        // The slide's target category arrives in the CATEGORE extra.
        assertEquals("offers", intent.getStringExtra("CATEGORE"));
    }

    @Test
    public void moreOnNewProductsOpensEveryProduct() {
        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) store.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        layout(list, 20000);
        // Clicks "more" only on the row showing New products.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), "New products"))
                list.getChildAt(i).findViewById(R.id.store_category_countinu).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        StoreProductsActivity all = Robolectric.buildActivity(StoreProductsActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) all.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null);
        layout(grid, 5000);
        assertEquals("New products", all.getSupportActionBar().getTitle());
        // The full list includes products beyond those on the home row.
        assertTrue(shows(grid, "Phone care e-book") && shows(grid, "Charger"));
    }

    private static Category category(String slug, List<Product> products) {
        Category c = new Category();
        c.slug = slug;
        c.title = slug;
        c.products = products;
        return c;
    }

    @Test
    public void categoriesWithoutProductsAreHiddenAndARecycledRowShowsItsOwnCategory() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        Category sale = category("sale", new ArrayList<Product>());
        // timedown is in seconds, one hour from now, so this row shows its countdown.
        sale.timedown = System.currentTimeMillis() / 1000 + 3600;
        // The second "sale" row has no products of its own and finds none under its slug.
        StoreCategoryAdapter adapter = new StoreCategoryAdapter(store, Arrays.asList(sale, category("sale", null),
                category("phones", Arrays.asList(new Product()))), null, null);
        RecyclerView list = new RecyclerView(store);
        list.setLayoutManager(new LinearLayoutManager(store));
        list.setAdapter(adapter);
        layout(list, 5000);
        assertEquals(3, adapter.getItemCount());
        // The second "sale" row, with null products and none found under its slug, is hidden.
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());

        // The hidden row with its countdown, bound again to a category with products and no countdown.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.counter_time).getVisibility());
        // The holder bound to the countdown row is rebound to position 2. It must become visible
        // and hide the countdown, or a recycled row would keep the old row's state.
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.counter_time).getVisibility());
    }
}
