/*
 * Walks a logged-in demo user and a guest from the bag, through the shipping form and the shipping
 * and payment choices. It then checks the order's status as the server reports it, and what
 * remains in the bag. shippingForm builds the shared start: log in, put one charger in the bag,
 * pay on the bag screen, and open the shipping activity from the intent the bag fired. The bag
 * controller stays in a field so later steps can resume it and let its order check run. status
 * reads an order through the app's own API client, and post replays the pay page's form post.
 */
package ir.selsalor.ac.store;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.CacheMode;
import bejo.woo.Res.OrderModels.OrderStatusType;
import ir.selsalor.ac.Extensions;
import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static ir.selsalor.ac.store.BagTest.putInBag;
import static ir.selsalor.ac.store.StoreActivityTest.choose;
import static ir.selsalor.ac.store.StoreActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends ServerTest {
    /**
     * The profile returned for the demo login. Its id 1 matches the CusttomerID extra used in
     * aChangedPriceStopsTheCheckout.
     */
    static final String DEMO = "{\"id\":1,\"slug\":\"demo\",\"name\":\"Demo User\",\"first_name\":\"Demo\",\"last_name\":\"User\",\"nickname\":\"demo\"}";

    /**
     * Set only by tests that build the bag screen. A test resumes it after checkout to see what
     * the bag screen does with the new order.
     */
    private ActivityController<StoreShoppingBagActivity> bag;

    /** demo's bag with one charger, paid from the bag screen: the shipping form, filled from the server. */
    private StoreShippingActivity shippingForm() {
        loginAs("demo", "demo123", DEMO);
        putInBag(context, 43, "Charger", "90000", 1);
        bag = Robolectric.buildActivity(StoreShoppingBagActivity.class).setup();
        bag.get().pay(null);
        Intent intent = shadowOf(bag.get()).getNextStartedActivity();
        // Paused as it would be when the shipping screen covers it, so a later resume behaves like
        // a return to the bag.
        bag.pause();
        final StoreShippingActivity shipping = Robolectric.buildActivity(StoreShippingActivity.class, intent).setup().get();
        // The form's fields are not there right after setup. The wait lasts until the email field
        // exists.
        waitFor(() -> shipping.findViewById(R.id.shipping_email) != null);
        return shipping;
    }

    private static String field(StoreShippingActivity s, int id) {
        return ((EditText) s.findViewById(id)).getText().toString();
    }

    private static void type(StoreShippingActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    @Test
    public void shippingFormRefusesABadEmail() {
        StoreShippingActivity shipping = shippingForm();
        // These values are prefilled from demo's saved details on the server, not typed by the
        // test.
        assertEquals("12 Azadi St", field(shipping, R.id.shipping_address_1));
        assertEquals("demo@example.com", field(shipping, R.id.shipping_email));
        assertEquals("Tehran", ((Spinner) shipping.findViewById(R.id.shipping_city)).getSelectedItem());
        assertEquals(View.GONE, shipping.findViewById(R.id.shipping_company).getVisibility());

        // A string without @ fails the email check, so pay stops at a toast.
        type(shipping, R.id.shipping_email, "demo-at-example");
        shipping.pay(shipping.findViewById(R.id.shipping_email));
        assertEquals("Email is invalid", toast());
    }

    @Test
    public void freeShippingNeedsTheMinimumAmount() {
        StoreShippingActivity shipping = shippingForm();
        // With a valid prefilled form, pay offers the shipping methods in a select dialog.
        shipping.pay(shipping.findViewById(R.id.shipping_email));
        waitFor(() -> dialogTexts().contains("Free shipping"));
        choose("Free shipping");
        // The one-charger order totals 90,000, below this method's 2,000,000 minimum. The choice
        // is refused, the dialog stays up and the screen does not finish.
        assertEquals("The minimum order for this method is 2,000,000 Toman", toast());
        assertTrue(dialogTexts().contains("Free shipping"));
        assertFalse(shipping.isFinishing());
    }

    @Test
    public void aChangedPriceStopsTheCheckout() {
        loginAs("demo", "demo123", DEMO);
        // The bag holds the charger at 80,000 while the server lists 90,000. Opening the shipping
        // screen directly with CusttomerID 1 skips the bag screen, and the shipping screen reports
        // the changed price in a dialog.
        putInBag(context, 43, "Charger", "80000", 1);
        Intent intent = new Intent(context, StoreShippingActivity.class).putExtra("CusttomerID", 1);
        final StoreShippingActivity shipping = Robolectric.buildActivity(StoreShippingActivity.class, intent).setup().get();
        waitFor(() -> dialogTexts().contains("The price of Charger is now 90000."));
        choose("The price of Charger is now 90000.");
        // Acknowledging the changed price closes the shipping screen instead of continuing the
        // checkout.
        assertTrue(shipping.isFinishing());
    }

    @Test
    public void aGuestChecksOutWhenTheShopAllowsIt() {
        // No login happens here, so the bag screen's pay dialog offers a guest checkout.
        putInBag(context, 43, "Charger", "90000", 1);
        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) store.findViewById(R.id.recyclerview)).getAdapter() != null);
        bag = Robolectric.buildActivity(StoreShoppingBagActivity.class).setup();
        bag.get().pay(null);
        // The guest button is a dialog button, not a list row that choose could tap. It is found
        // by its text among the dialog's touchable views.
        for (View b : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables())
            if (b instanceof Button && ((Button) b).getText().toString().equals("Yes, as a guest")) b.performClick();
        Intent intent = shadowOf(bag.get()).getNextStartedActivity();
        assertEquals(StoreShippingActivity.class.getName(), intent.getComponent().getClassName());
        final StoreShippingActivity shipping = Robolectric.buildActivity(StoreShippingActivity.class, intent).setup().get();
        waitFor(() -> shipping.findViewById(R.id.shipping_email) != null);
        // A guest's form starts empty, so every field the checkout needs is typed before paying.
        assertEquals("", field(shipping, R.id.shipping_first_name));
        type(shipping, R.id.shipping_first_name, "Guest");
        type(shipping, R.id.shipping_last_name, "Buyer");
        type(shipping, R.id.shipping_address_1, "7 Enghelab Avenue");
        type(shipping, R.id.shipping_postcode, "1111111111");
        type(shipping, R.id.shipping_email, "guest@example.com");
        type(shipping, R.id.shipping_phone, "09121111111");
        shipping.pay(shipping.findViewById(R.id.shipping_email));
        waitFor(() -> dialogTexts().contains("Courier, pay at the door"));
        choose("Courier, pay at the door");
        choose("Pay on delivery");
        waitFor(shipping::isFinishing);
        // LastOrderId holds the id of the order this checkout created. Paying on delivery leaves
        // it paid.
        assertEquals(OrderStatusType.paid, status(ShoppingBag.LastOrderId));

        // The guest's address is kept for the next checkout.
        final StoreShippingActivity next = Robolectric.buildActivity(StoreShippingActivity.class, intent).setup().get();
        waitFor(() -> next.findViewById(R.id.shipping_email) != null);
        assertEquals("7 Enghelab Avenue", field(next, R.id.shipping_address_1));
    }

    /** The order's status as the app asks the server for it. */
    private OrderStatusType status(String orderId) {
        // Carries the callback's result out of onSuccess. The wait below ends only once onSuccess
        // has set it.
        final AtomicReference<OrderStatusType> got = new AtomicReference<>();
        // OFF_CACHE is passed so the answer reflects the order's current state rather than an
        // earlier reply.
        ApiUrls.getApi(context).WO.getStatusOrder(orderId, CacheMode.OFF_CACHE, new ApiCallback<OrderStatusType>(context) {
            @Override
            public void onSuccess(OrderStatusType data) {
                got.set(data);
            }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void orderPaidAtTheDoorIsPaidAndEmptiesTheBag() {
        StoreShippingActivity shipping = shippingForm();
        shipping.pay(shipping.findViewById(R.id.shipping_email));
        waitFor(() -> dialogTexts().contains("Courier, pay at the door"));
        choose("Courier, pay at the door");
        choose("Pay on delivery");
        waitFor(shipping::isFinishing);
        // Paying at the door still goes through StorePayActivity.
        Intent pay = shadowOf(shipping).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), pay.getComponent().getClassName());
        String order = ShoppingBag.LastOrderId;

        // Back on the bag screen, its order check finds the order paid and empties the bag.
        bag.resume();
        // The count reaching 0 shows that the resumed bag screen found the order paid and emptied
        // the bag.
        waitFor(() -> ShoppingBag.getCount(context) == 0);
        assertEquals(OrderStatusType.paid, status(order));
    }

    @Test
    public void onlinePaymentOpensThePayPageAndLeavesTheOrderUnpaid() throws Exception {
        // Even with Chrome there and payment in a browser allowed, a member's login is only posted by the pay page.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(context.getPackageManager()).installPackage(chrome);
        // The flag is a String. It is set to "False" so that paying in a browser is allowed, and
        // put back to "True" once the shipping screen has finished.
        ReflectionHelpers.setStaticField(Extensions.class, "PaymentWebView", "False");
        StoreShippingActivity shipping = shippingForm();
        shipping.pay(shipping.findViewById(R.id.shipping_email));
        waitFor(() -> dialogTexts().contains("Post"));
        choose("Post");
        waitFor(shipping::isFinishing);
        ReflectionHelpers.setStaticField(Extensions.class, "PaymentWebView", "True");
        Intent pay = shadowOf(shipping).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay intent targets the server's open_pay_woo entry, not the bank directly.
        assertEquals(context.getString(R.string.server_url) + "?joapp=open_pay_woo", pay.getStringExtra("url"));
        Robolectric.buildActivity(StorePayActivity.class, pay).setup();
        String order = ShoppingBag.LastOrderId;
        // Posts the DATA_POST body to the url, as the pay page's WebView would, and reads the
        // returned page.
        String page = post(pay.getStringExtra("url"), pay.getStringExtra("DATA_POST"));
        // The page is passed as the message so that a failure shows its whole text.
        assertTrue(page, page.contains("Order #" + order) && page.contains("Charger") && page.contains("Status: pending"));

        assertEquals(OrderStatusType.pending, status(order));
        bag.resume();
        // For a pending order, the resumed bag screen clears LastOrderId but keeps the charger, so
        // the count stays 1.
        waitFor(() -> ShoppingBag.LastOrderId.isEmpty());
        assertEquals(1, ShoppingBag.getCount(context));
    }

    @Test
    public void payPageClosesOnTheShopsOrderReceivedPage() {
        Intent pay = new Intent(context, StorePayActivity.class).putExtra("url", context.getString(R.string.server_url) + "?joapp=open_pay_woo");
        StorePayActivity payPage = Robolectric.buildActivity(StorePayActivity.class, pay).setup().get();
        WebView web = (WebView) payPage.findViewById(R.id.pay_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the gateway itself, and the pay page stays open.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://bank.example/gateway?order=101"));
        assertFalse(payPage.isFinishing());
        // A URL under the shop's checkout/order-received path is taken over and closes the pay
        // page.
        assertTrue(client.shouldOverrideUrlLoading(web, context.getString(R.string.server_url) + "checkout/order-received/101/?key=k"));
        assertTrue(payPage.isFinishing());
    }

    /** What the pay page's WebView is sent: the form body posted to the url. */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Requesting output makes HttpURLConnection send a POST instead of a GET.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read blocks until it gets at least one byte and returns -1 at end of stream, so the
            // loop stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
        }
        return text.toString("UTF-8");
    }
}
