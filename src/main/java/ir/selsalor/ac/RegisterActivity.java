/*
 * Registration screen that checks the username, email and password fields and sends them to the
 * registration API. When the reply holds one author, it saves the login and returns a successful
 * login result to the caller. A separate path opens a link for forgotten accounts, fetching that
 * link from the API when none is known yet. Each request creates a progress dialog in onStart, and
 * the result callbacks dismiss it. The overridden finish reports LOGIN -1, so only checkOKLogin,
 * which bypasses it, returns the success code.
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

public class RegisterActivity extends AppCompatActivity {

    Button _registerButton;
    TextView _forgetLink;
    EditText _emailText;
    EditText _passwordText;
    EditText _usernameText;
    private ProgressDialog progress = null;
    /**
     * Values captured when register sends them, so checkOKLogin saves what was submitted even if
     * the fields change meanwhile.
     */
    String UserName = "";
    String Password = "";
    String Email = "";
    /**
     * Link opened by forget. It is filled by a logout reply or by GetRegisterLink, and reused once
     * it is longer than 5 characters.
     */
    String RegisterLink = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        _registerButton = (Button) findViewById(R.id.register_btn_register);
        _passwordText = (EditText) findViewById(R.id.register_input_password);
        _emailText = (EditText) findViewById(R.id.register_input_email);
        _usernameText = (EditText) findViewById(R.id.register_input_username);
        _forgetLink = (TextView) findViewById(R.id.register_forget_lnk);
        setTitle("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so the activity consumes no touch events that its views leave unhandled.
        return false;
    }

    public void register(View v) {
        // Nothing is sent unless every field passes validate, which also requires a network.
        if (!validate()) {
            return;
        }

        UserName = _usernameText.getText().toString();
        Password = _passwordText.getText().toString();
        Email = _emailText.getText().toString();
        ApiUrls.getApi(this).GetUserRegister(UserName, Password, Email, new ApiCallback<ResAuthors>(this) {
            @Override
            public void onError(String Data, ApiError err) {
                // progress is set in onStart, so this callback and the others rely on onStart
                // having run first.
                progress.dismiss();
                Config.showToastDefault(RegisterActivity.this, err.ErrorMessage);
                super.onError(Data, err);
            }

            @Override
            public void onStart() {
                progress = new ProgressDialog(RegisterActivity.this);
                progress.setMessage(getString(R.string.register));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                super.onStart();
            }

            @Override
            public void onLogout(String RegisterURL) {
                super.onLogout(RegisterURL);
                progress.dismiss();
                // The URL from the logout reply is kept, so a later forget opens it without
                // another request.
                RegisterLink = RegisterURL;
                Config.showToastDefault(RegisterActivity.this, getString(R.string.login_invalid));
            }

            @Override
            public void onSuccess(ResAuthors data) {
                progress.dismiss();
                checkOKLogin(data);
                super.onSuccess(data);

            }
        });

    }

    public void forget(View v) {
        // Example: an empty RegisterLink has length 0, so the link is fetched; a stored URL longer
        // than 5 characters opens directly.
        if (RegisterLink.length() > 5) {
            Config.OpenURLInApp(RegisterActivity.this, RegisterLink, false, true);
        } else if (!JConfig.isNetworkConnected(this)) {
            Config.showToastDefault(this, getString(R.string.connect_network), Gravity.CENTER);
        } else {
            ApiUrls.getApi(this).GetRegisterLink(new ApiCallback<String>(this) {
                @Override
                public void onStart() {
                    progress = new ProgressDialog(RegisterActivity.this);
                    progress.setMessage(getString(R.string.register_forget));
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setCancelable(false);
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    super.onStart();
                }

                @Override
                public void onError(String Data, ApiError err) {
                    progress.dismiss();
                    Config.showToastDefault(getContext(), err.ErrorMessage);
                    super.onError(Data, err);
                }

                @Override
                public void onLogout(String RegisterURL) {
                    super.onLogout(RegisterURL);
                    progress.dismiss();
                    RegisterLink = RegisterURL;
                    // Both a logout reply and a success carry a URL, and either one is stored and
                    // opened.
                    Config.OpenURLInApp(RegisterActivity.this, RegisterLink, false, true);
                }

                @Override
                public void onSuccess(String data) {
                    progress.dismiss();
                    RegisterLink = data;
                    Config.OpenURLInApp(RegisterActivity.this, RegisterLink, false, true);
                    super.onSuccess(data);
                }
            });
        }
    }

    protected void checkOKLogin(ResAuthors data) {
        // Only a reply with exactly one author counts as success. With none or several, the screen
        // stays open and shows nothing.
        if (data.authors.size() == 1) {
            Login.saveUSER(RegisterActivity.this, UserName, Password, data);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("LOGIN", LoginActivity.RESULT_LOGIN_OK);
            setResult(Activity.RESULT_OK, returnIntent);
            // super.finish() skips this class's finish, which would overwrite the result with
            // LOGIN -1.
            super.finish();
        }
    }

    public boolean validate() {
        boolean valid = true;

        // The fields are still checked without a network, so every field error shows in one pass.
        if (!JConfig.isNetworkConnected(this)) {
            Config.showToastDefault(this, getString(R.string.connect_network), Gravity.CENTER);
            valid = false;
        }
        String username = _usernameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // Example: a one-letter username fails and a two-letter one passes. setError(null) on the
        // passing branch clears an error left from an earlier attempt.
        if (username.isEmpty() || username.length() < 2) {
            _usernameText.setError(getString(R.string.error_username));
            valid = false;
        } else {
            _usernameText.setError(null);
        }

        if (!Config.isValidEmail(email)) {
            _emailText.setError(getString(R.string.error_email));
            valid = false;
        } else {
            _emailText.setError(null);
        }

        // Passwords need at least 6 characters, and an empty one fails too.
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
        // Any close other than a successful registration, including back, reports RESULT_OK with
        // LOGIN -1. The caller must therefore read the extra rather than the result code.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOGIN", -1);
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
