/*
 * Drives the bag screen against products put in the bag through ShoppingBag.newShoping, the same
 * call the product page makes. It checks the formatted total, the rows, the delete confirmation
 * and that an empty bag is refused at payment. putInBag is reused by CheckoutTest, which builds
 * its bags the same way.
 */
package ir.selsalor.ac.store;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import bejo.woo.Res.ProductModels.Product;
import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static ir.selsalor.ac.store.StoreActivityTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BagTest extends ServerTest {

    /** Puts count of a product of the stand-in's data into the bag, as the product page does. */
    static void putInBag(Context context, int id, String title, String price, int count) {
        // The JSON is built by string concatenation, so a title or price containing a quote would
        // break it. in_stock is true because ShoppingBagTest shows that an out-of-stock product is
        // never added.
        Product p = new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title + "\",\"price\":\"" + price + "\",\"in_stock\":true}", Product.class);
        // No variation choices and no change listener, so nothing extra is priced and nothing is
        // notified.
        ShoppingBag.newShoping(p, count, null, null, context);
    }

    @Test
    public void bagShowsItsTotalAndADeletionUpdatesIt() {
        putInBag(context, 42, "Headphones", "250000", 2);
        putInBag(context, 43, "Charger", "90000", 1);
        StoreShoppingBagActivity bag = Robolectric.buildActivity(StoreShoppingBagActivity.class).setup().get();
        final TextView total = (TextView) bag.findViewById(R.id.bag_total_fee);
        RecyclerView list = (RecyclerView) bag.findViewById(R.id.recyclerview);
        // A RecyclerView binds rows only after measure and layout. 3000 px is tall enough for both
        // rows.
        layout(list, 3000);
        // 2 × 250,000 + 1 × 90,000 = 590,000, shown with thousands separators.
        assertEquals("Total: 590,000 Toman", total.getText().toString());
        assertTrue(shows(list, "Headphones") && shows(list, "250,000 Toman (2 pcs)"));

        // Row 0 is the first product added, the headphones.
        list.getChildAt(0).findViewById(R.id.store_bag_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("Remove Headphones from the bag?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the new text instead of reading it at once: 590,000 − 2 × 250,000 =
        // 90,000.
        waitFor(() -> total.getText().toString().equals("Total: 90,000 Toman"));
        // Laid out again so the children reflect the list without the removed row.
        layout(list, 3000);
        assertFalse(shows(list, "Headphones"));
        assertEquals(1, ShoppingBag.getCount(bag));
    }

    @Test
    public void anEmptyBagIsNotPaid() {
        StoreShoppingBagActivity bag = Robolectric.buildActivity(StoreShoppingBagActivity.class).setup().get();
        // With nothing in the bag, pay must show the empty-bag toast and start no activity.
        bag.pay(null);
        assertEquals(bag.getString(R.string.error_empty_bag), StoreActivityTest.toast());
        assertNull(shadowOf(bag).getNextStartedActivity());
    }
}
