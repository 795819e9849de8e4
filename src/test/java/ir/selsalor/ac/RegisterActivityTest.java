/*
 * Fills in RegisterActivity's form and checks registration against the local server. A good
 * registration finishes with a login result and stores the user, a bad email is stopped in the
 * form, a taken name is reported in a toast, and the register link opens in a dialog web view.
 * serverLogin asks the server directly through ApiUrls whether the user can log in afterwards,
 * turning each callback outcome into a single value.
 */
package ir.selsalor.ac;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Author;
import bejo.jsonapi.Res.ResAuthors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends ServerTest {

    /**
     * Fills the three fields and presses register without waiting, so callers wait for the outcome
     * themselves.
     */
    private RegisterActivity typeRegistration(String user, String mail, String pass) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_input_username)).setText(user);
        ((EditText) register.findViewById(R.id.register_input_email)).setText(mail);
        ((EditText) register.findViewById(R.id.register_input_password)).setText(pass);
        register.findViewById(R.id.register_btn_register).performClick();
        return register;
    }

    /** What the server answers to a login of user/pass: the author, or the error. */
    static Object serverLogin(Context context, String user, String pass) {
        // Holds the single answer that the callback sets. waitFor below idles the main looper
        // until it is set.
        final AtomicReference<Object> answer = new AtomicReference<>();
        ApiUrls.getApi(context).GetUserLogin(user, pass, new ApiCallback<ResAuthors>(context) {
            @Override
            public void onSuccess(ResAuthors data) {
                // A successful login answer gives the first author in the list.
                answer.set(data.authors.get(0));
            }

            @Override
            public void onError(String data, ApiError error) {
                answer.set(error);
            }

            @Override
            public void onLogout(String registerUrl) {
                // onLogout is reduced to the string "login". The bad-email test expects this for a
                // user who was never created.
                answer.set("login");
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void registrationCreatesAUserWhoCanLogIn() {
        final RegisterActivity register = typeRegistration("newbie", "newbie@example.com", "secret1");
        waitFor(register::isFinishing);
        // The result carries 10002 under "LOGIN", and the default of -1 makes a missing extra
        // fail.
        assertEquals(10002, shadowOf(register).getResultIntent().getIntExtra("LOGIN", -1));
        assertTrue(Login.checkLogin(context));
        assertEquals("newbie", Login.getUSER(context).author.nickname);
        // Logging in with the new credentials returns the author with the email typed at
        // registration.
        assertEquals("newbie@example.com", ((Author) serverLogin(context, "newbie", "secret1")).email);
    }

    @Test
    public void badEmailIsRefusedBeforeAnyRequest() {
        RegisterActivity register = typeRegistration("newbie", "newbie-at-example", "secret1");
        assertEquals(context.getString(R.string.error_email),
                ((EditText) register.findViewById(R.id.register_input_email)).getError().toString());
        // No dialog has been shown, and the user does not exist on the server afterwards.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(register.isFinishing());
        assertEquals("login", serverLogin(context, "newbie", "secret1"));
    }

    @Test
    public void serverRefusalIsToldAndNothingStored() {
        final RegisterActivity register = typeRegistration("demo", "other@example.com", "secret1");
        // "demo" already exists on the server, so the refusal text arrives in a toast.
        waitFor(() -> !LoginTest.toastText().isEmpty());
        assertEquals("The username is taken", LoginTest.toastText());
        assertFalse(register.isFinishing());
        assertFalse(Login.checkLogin(context));
    }

    @Test
    public void registerLinkOpensInTheApp() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // register_forget_lnk opens the server's registration page inside the app.
        register.findViewById(R.id.register_forget_lnk).performClick();
        waitFor(() -> webView() != null);
        assertEquals(context.getString(R.string.server_url) + "wp-login.php?action=register", shadowOf(webView()).getLastLoadedUrl());
    }

    /**
     * Returns the WebView that is the first child of the content of the most recently shown dialog
     * that is still showing, or null.
     */
    private static WebView webView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView ? (WebView) content.getChildAt(0) : null;
    }
}
