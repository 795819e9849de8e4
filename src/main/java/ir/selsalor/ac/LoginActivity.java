/*
 * A login screen that checks the form, sends the credentials through GetUserLogin and, when
 * exactly one author comes back, saves them with Login.saveUSER. It then finishes with the extra
 * LOGIN set to RESULT_LOGIN_OK. Every other way of closing goes through the overridden finish,
 * which reports LOGIN as -1. Both results use RESULT_OK, so callers must read the LOGIN extra to
 * tell them apart.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResAuthors;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    /**
     * The LOGIN extra value for a successful login. REQUEST_CODE is what Login uses to start both
     * this screen and the register screen.
     */
    public static final int RESULT_LOGIN_OK = 10002;
    public static final int REQUEST_CODE = 10001;
    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;
    TextView _signupLink;
    /**
     * Created in the callback's onStart. The other callbacks dismiss it, so they rely on onStart
     * having run first.
     */
    private ProgressDialog progress = null;
    String UserName = "";
    String Password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        _loginButton = (Button) findViewById(R.id.logon_button_login);

        _passwordText = (EditText) findViewById(R.id.login_input_password);
        _emailText = (EditText) findViewById(R.id.login_input_email);

        _signupLink = (TextView) findViewById(R.id.login_link_signup);
        setTitle("");

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * login and register take a View, the signature of click handlers. The entered values are kept
     * in fields so that checkOKLogin saves exactly what was sent.
     */
    public void login(View v) {
        if (!validate()) {
            return;
        }

        UserName = _emailText.getText().toString();
        Password = _passwordText.getText().toString();
        ApiUrls.getApi(this).GetUserLogin(UserName, Password, new ApiCallback<ResAuthors>(this) {
            @Override
            public void onError(String message, ApiError err) {
                progress.dismiss();
                Config.showToastDefault(LoginActivity.this, getString(R.string.login_invalid_2));

                super.onError(message, err);
            }

            @Override
            public void onStart() {

                progress = new ProgressDialog(LoginActivity.this);
                progress.setMessage(getString(R.string.login));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                super.onStart();
            }

            @Override
            public void onLogout(String url_) {
                super.onLogout(url_);
                progress.dismiss();
                // Keeps the url passed to onLogout.
                RegisterLink = url_;

                Config.showToastDefault(LoginActivity.this, getString(R.string.login_invalid));
            }

            @Override
            public void onSuccess(ResAuthors data) {
                progress.dismiss();
                checkOKLogin(data);
                super.onSuccess(data);
            }
        });


    }

    public void register(View v) {
        Intent register = new Intent(this, RegisterActivity.class);
        // This screen closes: the sign-up's result goes to the screen that asked for a login.
        register.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(register);
        // super.finish skips this class's finish, so no LOGIN -1 result is set while the result is
        // forwarded to the sign-up screen.
        super.finish();
    }

    String RegisterLink = "";

    /**
     * Only a response with exactly one author counts. Any other size leaves the screen open
     * without a message. super.finish is used so the RESULT_LOGIN_OK result is not overwritten
     * with -1.
     */
    protected void checkOKLogin(ResAuthors data) {
        if (data.authors.size() == 1) {
            Login.saveUSER(this, UserName, Password, data);
            Intent t = new Intent();
            t.putExtra("LOGIN", RESULT_LOGIN_OK);
            setResult(Activity.RESULT_OK, t);
            super.finish();
        }
    }

    /**
     * Every check runs even after one fails, so all errors show at once. The username needs at
     * least 2 characters and the password at least 6. For example, "ab" with "12345" marks only
     * the password.
     */
    public boolean validate() {
        boolean valid = true;
        if (!JConfig.isNetworkConnected(this)) {
            Config.showToastDefault(this, getString(R.string.connect_network), Gravity.CENTER);
            valid = false;
        }
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        if (email.isEmpty() || email.length() < 2) {
            _emailText.setError(getString(R.string.error_username));
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 6) {
            _passwordText.setError(getString(R.string.error_password));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

    @Override
    public void finish() {

        Intent t = new Intent();
        t.putExtra("LOGIN", -1);
        setResult(Activity.RESULT_OK, t);
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font handling applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
