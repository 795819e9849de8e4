/*
 * Checks filtering from the store menu. Choosing a category, an attribute and a term in turn leads
 * to StoreFiltersActivity with only the matching products. An empty later page only hides the
 * loading indicator. An empty first page closes the screen with a not-found toast. The
 * offline-refresh check shared with StoreProductsActivityTest runs on the filtered screen too.
 */
package ir.selsalor.ac.store;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static ir.selsalor.ac.store.StoreActivityTest.choose;
import static ir.selsalor.ac.store.StoreActivityTest.layout;
import static ir.selsalor.ac.store.StoreActivityTest.toast;
import static ir.selsalor.ac.store.StoreProductsActivityTest.assertOfflineRefreshStopsTheSpinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FiltersTest extends ServerTest {

    @Test
    public void filterDialogsLeadToTheFilteredProducts() {
        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) store.findViewById(R.id.recyclerview)).getAdapter() != null);
        shadowOf(store).clickMenuItem(R.id.store_menu_filters);
        // Each choice opens the next dialog: category, then attribute, then term.
        choose("Phones");
        waitFor(() -> dialogTexts().contains("Color"));
        assertTrue(dialogTexts().contains("Brand"));
        choose("Color");
        waitFor(() -> dialogTexts().contains("Black"));
        choose("Black");
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreFiltersActivity.class.getName(), intent.getComponent().getClassName());

        StoreFiltersActivity filtered = Robolectric.buildActivity(StoreFiltersActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) filtered.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null);
        layout(grid, 5000);
        // Only products in the chosen category with the chosen color appear. Headphones are left
        // out.
        assertTrue(shows(grid, "Phone X") && shows(grid, "Phone Lite"));
        assertFalse(shows(grid, "Headphones"));
        assertOfflineRefreshStopsTheSpinner(filtered);
    }

    @Test
    public void onlyAnEmptyFirstPageClosesTheScreen() {
        // Black phones fill page 1 (2 = WcApi.PAGE_SIZE); page 2 comes back empty.
        Intent intent = new Intent(context, StoreFiltersActivity.class)
                .putExtra("SLUG_ATTR", "pa_color").putExtra("SLUG_TERM", "black").putExtra("SLUG_CAT", "phones");
        StoreFiltersActivity filtered = Robolectric.buildActivity(StoreFiltersActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) filtered.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null);
        // Laid out only 100 px tall so the scroll below reaches the end of the grid and makes the
        // screen ask for page 2.
        layout(grid, 100);
        grid.scrollBy(0, 5000);
        final View progress = filtered.findViewById(R.id.fab);
        // The fab serves as the loading indicator while page 2 is fetched.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        // An empty page 2 hides the indicator but keeps the screen open with its 2 items from page
        // 1.
        assertFalse(filtered.isFinishing());
        assertEquals(2, grid.getAdapter().getItemCount());

        // The same intent is reused with a brand, term and category that match nothing, so page 1
        // itself comes back empty.
        intent.putExtra("SLUG_ATTR", "pa_brand").putExtra("SLUG_TERM", "acme").putExtra("SLUG_CAT", "accessories");
        final StoreFiltersActivity empty = Robolectric.buildActivity(StoreFiltersActivity.class, intent).setup().get();
        waitFor(empty::isFinishing);
        assertEquals(empty.getString(R.string.not_found_product), toast());
    }
}
