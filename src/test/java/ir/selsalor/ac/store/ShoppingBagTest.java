/*
 * Checks ShoppingBag's static bag, kept against the application context. The tests cover adding
 * with chosen variations, refusing an out-of-stock product, removing by index and clearing. Every
 * BagChange call is recorded in changes, so a test can count how often the listener fired and see
 * the list it was given.
 */
package ir.selsalor.ac.store;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bejo.woo.Res.ProductModels.Attribute;
import bejo.woo.Res.ProductModels.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShoppingBagTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One entry per listener call, holding the bag list that call received.
     */
    private final List<List<ShoppingBag.ShoppType>> changes = new ArrayList<>();
    private final ShoppingBag.BagChange onChange = changes::add;

    private static Product product(String json) {
        return new Gson().fromJson(json, Product.class);
    }

    /**
     * Each option is a label and a price addition joined by a colon. The joapp_ slugs make both
     * attributes priced variations.
     */
    private static final String PHONE = "{\"id\":40,\"title\":\"Phone X\",\"price\":\"1200000\",\"in_stock\":true,\"attributes\":["
            + "{\"name\":\"Memory\",\"slug\":\"joapp_memory\",\"options\":[\"64 GB:0\",\"128 GB:200000\"]},"
            + "{\"name\":\"Cover\",\"slug\":\"joapp_cover\",\"options\":[\"None:0\",\"Leather:50000\"]}]}";

    /** Chooses an option of each priced variation, keyed as the product page's dialog does. */
    private static Map<String, Pair<String, Integer>> choose(Product p, int... options) {
        Map<String, Pair<String, Integer>> chosen = new HashMap<>();
        // The priced variations come back in order, and options[i] picks a choice of the i-th one.
        // For example, choose(phone, 1, 1) picks 128 GB (+200,000) and Leather (+50,000).
        List<Attribute.JoAppVariation> variations = Attribute.getJoAppVariations(p.attributes);
        for (int i = 0; i < options.length; i++)
            chosen.put(variations.get(i).name, variations.get(i).variations.get(options[i]));
        return chosen;
    }

    @Test
    public void totalCountsVariationFeesPerItem() {
        Product phone = product(PHONE);
        ShoppingBag.newShoping(phone, 2, choose(phone, 1, 1), onChange, context);
        ShoppingBag.newShoping(product("{\"id\":43,\"price\":\"90000\",\"in_stock\":true}"), 0, null, null, context);
        // An empty price string is accepted and adds 0 to the total.
        ShoppingBag.newShoping(product("{\"id\":45,\"price\":\"\",\"in_stock\":true}"), 1, null, null, context);

        // The entry added with count 0 still counts as an item.
        assertEquals(3, ShoppingBag.getCount(context));
        // (1200000 + 200000 + 50000) * 2, then a count of 0 taken as 1, and no price adding nothing
        assertEquals(2900000 + 90000, ShoppingBag.getPriceTotal(context));
        ShoppingBag.ShoppType first = ShoppingBag.getBag(context).get(0);
        assertEquals("128 GB", first.variations_selected.get("Memory").first);
        // Only the phone's call passed onChange, so the listener fired once, with the one-item
        // bag.
        assertEquals(1, changes.size());
        assertEquals(1, changes.get(0).size());
    }

    @Test
    public void outOfStockProductIsNotAdded() {
        // With in_stock false nothing is stored and the listener is never called.
        ShoppingBag.newShoping(product("{\"id\":41,\"price\":\"800000\",\"in_stock\":false}"), 1, null, onChange, context);
        assertEquals(0, ShoppingBag.getCount(context));
        assertEquals(0, ShoppingBag.getPriceTotal(context));
        assertTrue(changes.isEmpty());
    }

    @Test
    public void removeAndClear() {
        for (String id : new String[]{"40", "42", "43"})
            ShoppingBag.newShoping(product("{\"id\":" + id + ",\"price\":\"" + id + "\",\"in_stock\":true}"), 1, null, null, context);
        // Index 1 removes the second entry (id 42). Index 5 is past the end and leaves the bag as
        // it was, but both calls reach the listener, giving 2 calls.
        ShoppingBag.Remove(1, onChange, context);
        ShoppingBag.Remove(5, onChange, context);
        List<ShoppingBag.ShoppType> bag = ShoppingBag.getBag(context);
        assertEquals(2, bag.size());
        assertEquals(40, bag.get(0).product.id);
        assertEquals(43, bag.get(1).product.id);
        // Prices equal the ids: 40 + 43 = 83.
        assertEquals(83, ShoppingBag.getPriceTotal(context));
        assertEquals(2, changes.size());

        ShoppingBag.LastOrderId = "77";
        // Clear also resets LastOrderId and notifies with an empty list, the third call.
        ShoppingBag.Clear(onChange, context);
        assertEquals(0, ShoppingBag.getCount(context));
        assertEquals("", ShoppingBag.LastOrderId);
        assertTrue(changes.get(2).isEmpty());
    }
}
