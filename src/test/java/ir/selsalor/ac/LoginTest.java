/*
 * Covers login, sign-up, logout and nickname editing from the user's side. A successful login
 * stores the user and gives the API object the user name. Logout clears both. Nickname changes are
 * checked in the stored user and, by logging in again, on the server. Refusals show up as toasts,
 * and toastText reads the latest one.
 */
package ir.selsalor.ac;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.Author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {

    private LoginActivity typeLogin(String user, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_input_email)).setText(user);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(pass);
        // The click sends the login request. Callers wait on its result.
        login.findViewById(R.id.logon_button_login).performClick();
        return login;
    }

    static String toastText() {
        // Gives "" when no toast has been shown yet, so it can be polled safely.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void loginWithTheRightPasswordStoresTheUser() {
        final LoginActivity login = typeLogin("demo", "demo123");
        // The activity finishes only after a successful answer, so the checks below wait for that.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(LoginActivity.RESULT_LOGIN_OK, shadowOf(login).getResultIntent().getIntExtra("LOGIN", -1));
        assertTrue(Login.checkLogin(context));
        assertEquals(1, Login.getUSER(context).author.id);
        // The API object takes the logged-in user name. Logout resets it to "".
        assertEquals("demo", ApiUrls.getApi(context).UN);
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() {
        final LoginActivity login = typeLogin("demo", "wrong-pass");
        // Any toast ends the wait, and the next line checks that it is the refusal.
        waitFor(() -> !toastText().isEmpty());
        assertEquals(context.getString(R.string.login_invalid), toastText());
        assertFalse(login.isFinishing());
        assertFalse(Login.checkLogin(context));
        assertEquals("", Login.getUSER(context).User);
    }

    @Test
    public void signUpFromTheLoginScreenAnswersTheScreenThatAskedForALogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.register(null);
        android.content.Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        // FORWARD_RESULT passes the sign-up result to the screen that opened login, and login
        // closes at once.
        assertTrue((started.getFlags() & android.content.Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutFromTheDrawerClearsTheUser() {
        loginAs("demo", "demo123", "{\"id\":1,\"first_name\":\"Demo\",\"last_name\":\"User\",\"nickname\":\"demo\",\"name\":\"Demo User\"}");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows(main, "Demo User"));
        // Tapping the logged-in view only offers logout in a snackbar. Its action confirms it.
        main.logined.performClick();
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_action) != null);
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertFalse(Login.checkLogin(context));
        assertEquals("", ApiUrls.getApi(context).UN);
        assertEquals(context.getString(R.string.notlogin), main.username.getText().toString());
    }

    /** Types the nickname in MainActivity's edit dialog and presses OK; returns the dialog. */
    private AlertDialog editNickname(String nickname) {
        loginAs("demo", "demo123", "{\"id\":1,\"first_name\":\"Demo\",\"last_name\":\"User\",\"nickname\":\"demo\",\"name\":\"Demo User\"}");
        // Editing needs a logged-in user, so the user is stored before MainActivity opens the
        // dialog.
        Robolectric.buildActivity(MainActivity.class).setup().get().edit_user(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_text)).setText(nickname);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheStoredUser() {
        editNickname("Captain");
        waitFor(() -> "Captain".equals(Login.getUSER(context).author.nickname));
        // Logging in again on the server shows that the change was saved there, not only in the
        // stored user.
        assertEquals("Captain", ((Author) RegisterActivityTest.serverLogin(context, "demo", "demo123")).nickname);
    }

    @Test
    public void shortNicknameIsRefused() {
        AlertDialog dialog = editNickname("Al");
        // Lets pending work run so the refusal toast has been shown before it is read.
        settle();
        assertEquals(context.getString(R.string.is_short_string), toastText());
        assertTrue(dialog.isShowing());
        // A two-letter nickname is refused, the dialog stays open, and the stored nickname is
        // unchanged.
        assertEquals("demo", Login.getUSER(context).author.nickname);
    }

    @Test
    public void nicknameEditWithoutLoginAsksToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.edit_user(null);
        // Without a login, editing starts LoginActivity for a result instead of opening the
        // dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
