/*
 * Opens the product page by a ProductID extra or by a deep link. It checks the displayed prices
 * and rating, back handling of full-screen video, the details screen, adding to the bag through
 * the variation dialog, and refusal of an out-of-stock product. open waits until the title view
 * exists, because the page's views are not there right after setup. text reads a TextView under
 * any root by id.
 */
package ir.selsalor.ac.store;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static ir.selsalor.ac.store.StoreActivityTest.layout;
import static ir.selsalor.ac.store.StoreActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreOneProductActivityTest extends ServerTest {

    private StoreOneProductActivity open(int id) {
        return open(new Intent(context, StoreOneProductActivity.class).putExtra("ProductID", id));
    }

    private StoreOneProductActivity open(Intent intent) {
        final StoreOneProductActivity page = Robolectric.buildActivity(StoreOneProductActivity.class, intent).setup().get();
        waitFor(() -> page.findViewById(R.id.store_productpage_title) != null);
        return page;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void productPageShowsTitlePriceAndRating() {
        StoreOneProductActivity page = open(40);
        View root = page.getWindow().getDecorView();
        assertEquals("Phone X", text(root, R.id.store_productpage_title));
        // The current price, with separators, followed by the buy label on the button.
        assertEquals("1,200,000 Toman  |  Buy", text(root, R.id.store_pay_btn));
        assertEquals("1,500,000 Toman", text(root, R.id.store_price_old));
        // Two reviews, rated 5 and 4.
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.store_productpage_rating)).getRating(), 0.01f);
        assertEquals("(2 votes)", text(root, R.id.store_productpage_rating_txt));
    }

    @Test
    public void backLeavesFullScreenVideoBeforeThePage() {
        StoreOneProductActivity page = open(40);
        assertBackLeavesFullScreenVideoFirst(page, R.id.store_productpage_description);
    }

    @Test
    public void detailsScreenListsTheAttributes() {
        // A deep-link URI gives the id in its query instead of the ProductID extra.
        StoreOneProductActivity page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.selsalor.ac://product?id=40")));
        page.view_details(null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        StoreAttributeActivity details = Robolectric.buildActivity(StoreAttributeActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) details.findViewById(R.id.recyclerview);
        layout(list, 5000);
        List<String> shown = texts(list);
        for (String t : new String[]{"Physical specs", "Weight : 0.2 kg", "Length : 15cm", "Color", "Black", "Red", "Brand", "Acme"})
            assertTrue(t + " in " + shown, shown.contains(t));
        // The priced joapp_ variation is chosen when buying, not listed as a detail.
        assertTrue(!shown.contains("Memory"));
    }

    @Test
    public void addingToTheBagTakesTheChosenPricedVariation() {
        StoreOneProductActivity page = open(40);
        // Plus raises the count from 1 to 2, the Count asserted in the bag below.
        page.count_product(page.findViewById(R.id.store_count_product_plus));
        page.pay(page.findViewById(R.id.store_pay_btn));
        // A product with priced variations opens the selection dialog instead of going straight
        // into the bag.
        StoreSelectAttrDialog dialog = (StoreSelectAttrDialog) ShadowDialog.getLatestDialog();
        Button ok = (Button) dialog.findViewById(R.id.store_select_dialog_ok);
        // OK with nothing chosen is refused.
        ok.performClick();
        assertEquals(page.getString(R.string.select_custom_feild), toast());
        assertEquals(0, ShoppingBag.getCount(page));

        ListView rows = (ListView) dialog.findViewById(R.id.select_dialog_listview);
        // Row 0 is the Memory variation, and it shows the fee of its dearer option.
        View memory = rows.getAdapter().getView(0, null, rows);
        assertTrue(shows(memory, "Memory") && shows(memory, "200,000 Toman"));
        // The second option's radio button is found by its "radio" tag inside the row's option
        // container.
        RadioButton big = (RadioButton) ((ViewGroup) memory.findViewById(R.id.store_attrs_lin)).getChildAt(1).findViewWithTag("radio");
        assertEquals("128 GB", big.getText().toString());
        big.performClick();
        // The row rebuilt (as on scrolling) still shows the choice.
        View again = rows.getAdapter().getView(0, null, rows);
        assertTrue(((RadioButton) ((ViewGroup) again.findViewById(R.id.store_attrs_lin)).getChildAt(1).findViewWithTag("radio")).isChecked());
        ok.performClick();

        List<ShoppingBag.ShoppType> bag = ShoppingBag.getBag(page);
        assertEquals(1, bag.size());
        assertEquals(2, bag.get(0).Count);
        assertEquals("128 GB", bag.get(0).variations_selected.get("Memory").first);
        // 2 × (1,200,000 + 200,000) = 2,800,000. Only Memory was chosen, so nothing else adds to
        // the price.
        assertEquals(2 * (1200000 + 200000), ShoppingBag.getPriceTotal(page));
        // After adding, the page opens the bag screen and finishes itself.
        assertEquals(StoreShoppingBagActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void outOfStockProductStaysOutOfTheBag() {
        StoreOneProductActivity page = open(41);
        // For a product out of stock, the buy button shows the not-in-stock text instead of the
        // price.
        assertEquals(page.getString(R.string.not_in_stock), text(page.getWindow().getDecorView(), R.id.store_pay_btn));
        page.pay(page.findViewById(R.id.store_pay_btn));
        assertEquals(0, ShoppingBag.getCount(page));
        // Pay adds nothing and starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
