/*
 * Calls WcApi directly, with no activity, after logging in through ServerTest's loginAs, and
 * checks what the server returns for orders and downloads. order() places a one-item order and
 * returns its id. The main test places two orders, one paid at the door and one left without
 * payment details, then reads back the customer's orders and downloads. The other test asks for
 * customer "2" instead of "1" and expects the callback's onLogout with the site's register URL.
 * Each asynchronous call stores its answer in an AtomicReference, which waitFor polls.
 */
package ir.selsalor.ac.store;

import android.util.Pair;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.CacheMode;
import bejo.woo.Res.DownloadModels.ResDownloads;
import bejo.woo.Res.OrderModels.BillingModel;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.Res.OrderModels.ResOrderResult;
import bejo.woo.Res.OrderModels.ShippingAddress;
import bejo.woo.Res.OrderModels.ShippingLine;
import bejo.woo.WcApi;
import ir.selsalor.ac.ServerTest;

import static org.junit.Assert.assertEquals;

public class WcApiTest extends ServerTest {

    private WcApi wo() {
        return ApiUrls.getApi(context).WO;
    }

    /** demo's order of one product, paid at the door or left for online payment. */
    private int order(int productId, boolean paidAtTheDoor) {
        // One unit of one product. This keeps each order to a single line item, which the order
        // test reads back at index 0.
        LineItem item = new LineItem();
        item.product_id = productId;
        item.quantity = 1;
        ShippingAddress address = new ShippingAddress();
        address.first_name = "Demo";
        address.city = "Tehran";
        BillingModel bill = new BillingModel(1, address, Collections.singletonList(item), Collections.emptyList(), new ShippingLine());
        // Dropping payment_details is what separates the two cases: the test below expects such an
        // order to be pending with no download, while the one that keeps them is processing.
        if (!paidAtTheDoor) bill.payment_details = null;
        // The AtomicReference carries the answer out of the anonymous callback. That callback can
        // only capture effectively final locals and may run on another thread.
        final AtomicReference<ResOrderResult> res = new AtomicReference<>();
        wo().sendOrder(bill, false, CacheMode.OFF_CACHE, new ApiCallback<ResOrderResult>(context) {
            @Override
            public void onSuccess(ResOrderResult data) {
                res.set(data);
            }
        });
        waitFor(() -> res.get() != null);
        // The id comes from the server's answer, so tests look orders up by it instead of assuming
        // numbers.
        return res.get().order.id;
    }

    @Test
    public void customerOrdersAndDownloads() {
        loginAs("demo", "demo123", CheckoutTest.DEMO);
        // Product 44 is the e-book (its name is checked below) and 43 is the charger. Only the
        // e-book is paid at the door.
        int ebook = order(44, true), charger = order(43, false);

        // The answer maps each order id to a Pair: first is the order status, second its line
        // items.
        final AtomicReference<HashMap<Integer, Pair<OrderStatusType, List<LineItem>>>> orders = new AtomicReference<>();
        wo().getCustomerOrders("1", CacheMode.OFF_CACHE, new ApiCallback<HashMap<Integer, Pair<OrderStatusType, List<LineItem>>>>(context) {
            @Override
            public void onSuccess(HashMap<Integer, Pair<OrderStatusType, List<LineItem>>> data) {
                orders.set(data);
            }
        });
        waitFor(() -> orders.get() != null);
        // Two entries, the orders just placed, found by the ids order() returned.
        assertEquals(2, orders.get().size());
        assertEquals(OrderStatusType.processing, orders.get().get(ebook).first);
        assertEquals("Phone care e-book", orders.get().get(ebook).second.get(0).name);
        assertEquals(OrderStatusType.pending, orders.get().get(charger).first);

        // Only the paid order's file can be downloaded.
        final AtomicReference<ResDownloads> downloads = new AtomicReference<>();
        wo().getDownloads("1", CacheMode.OFF_CACHE, new ApiCallback<ResDownloads>(context) {
            @Override
            public void onSuccess(ResDownloads data) {
                downloads.set(data);
            }
        });
        waitFor(() -> downloads.get() != null);
        // One download, from the processing e-book order; the pending charger order adds none.
        assertEquals(1, downloads.get().downloads.size());
        assertEquals("Phone care", downloads.get().downloads.get(0).getString());
    }

    @Test
    public void anotherCustomersOrdersAskForLogin() {
        loginAs("demo", "demo123", CheckoutTest.DEMO);
        final AtomicReference<String> login = new AtomicReference<>();
        // Only onLogout is overridden, since the call is expected to end there with the URL for
        // registering, not in onSuccess.
        wo().getCustomerOrders("2", CacheMode.OFF_CACHE, new ApiCallback<HashMap<Integer, Pair<OrderStatusType, List<LineItem>>>>(context) {
            @Override
            public void onLogout(String registerUrl) {
                login.set(registerUrl);
            }
        });
        waitFor(() -> login.get() != null);
        // The expected URL is the app's server_url string followed by WordPress's register path,
        // so it follows whichever server the resources name.
        assertEquals(context.getString(ir.selsalor.ac.R.string.server_url) + "wp-login.php?action=register", login.get());
    }
}
