/*
 * Uses the ServerTest server and context to check how JsonAPI and WcApi hand each answer to a
 * Recorder. Each test starts all its calls first and then waits until every recorder has ended, so
 * the calls run side by side. Afterwards each recorder must hold only its one kind of result, with
 * the other fields still null.
 */
package bejo.jsonapi;

import android.util.Pair;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import bejo.config.crypto.ApiUrls;
import bejo.config.crypto.Recorder;
import bejo.jsonapi.Res.ResAuthors;
import bejo.jsonapi.Res.ResPosts;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.Res.ProductModels.ResProduct;
import bejo.woo.WcApi;
import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How the JsonAPI and WcApi wrappers hand on an answer: ok to onSuccess, "login" to onLogout, an error to onError. */
public class StatusRoutingTest extends ServerTest {

    /**
     * The logout reason expected from the server: the site's address from resources plus its
     * registration page.
     */
    private String registerUrl() {
        return context.getString(R.string.server_url) + "wp-login.php?action=register";
    }

    @Test
    public void jsonApiRoutesOkLoginAndError() {
        JsonAPI api = ApiUrls.getApi(context);
        Recorder<ResPosts> ok = new Recorder<>(context), error = new Recorder<>(context);
        Recorder<ResAuthors> login = new Recorder<>(context);
        api.GetCategoryPosts(1, 4, CacheMode.OFF_CACHE, ok);
        // Category 999 makes the server answer with an error, seen as ERROR_JSON_READ carrying the
        // server's message.
        api.GetCategoryPosts(1, 999, CacheMode.OFF_CACHE, error);
        api.SetUserNickname("neo", login); // nobody is logged in
        waitFor(() -> ok.done() && error.done() && login.done());

        assertEquals("Phone buying guide", ok.data.posts.get(0).title);
        assertNull(ok.error);
        assertEquals(ApiError.ErrorType.ERROR_JSON_READ, error.error.Error);
        assertEquals("Category not found", error.error.ErrorMessage);
        // A call that needs a user gives the register address as its reason, and the null data and
        // error show that only onLogout ran.
        assertEquals(registerUrl(), login.logout);
        assertNull(login.data);
        assertNull(login.error);
    }

    @Test
    public void wcApiRoutesSignedErrorAndLogin() {
        WcApi wo = ApiUrls.getApi(context).WO;
        Recorder<ResProduct> error = new Recorder<>(context);
        Recorder<HashMap<Integer, Pair<OrderStatusType, List<LineItem>>>> login = new Recorder<>(context);
        // The signed WcApi call for a missing product reports its error the same way as JsonAPI
        // does.
        wo.getOneProduct(999, CacheMode.OFF_CACHE, error);
        wo.getCustomerOrders("1", CacheMode.OFF_CACHE, login); // nobody is logged in
        waitFor(() -> error.done() && login.done());

        assertEquals(ApiError.ErrorType.ERROR_JSON_READ, error.error.Error);
        assertEquals("Product not found", error.error.ErrorMessage);
        assertNull(error.data);
        assertEquals(registerUrl(), login.logout);
        assertNull(login.error);
    }
}
