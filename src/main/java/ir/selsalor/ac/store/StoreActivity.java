/*
 * The shop's home: sliders, tags and one row per category with its products (StoreCategoryAdapter),
 * an account header, and the way into search, filters and the shopping bag. It follows
 * MainActivity's pattern: startOnline refreshes the account and requests the store categories,
 * login results come back with request code 10001, and the bag badge is refreshed on resume.
 */
package ir.selsalor.ac.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Author;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResCategorys;
import bejo.woo.Helpers.TimeStamp;
import bejo.woo.WcApi;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.JA_Config;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.LoginActivity;
import ir.selsalor.ac.R;
import ir.selsalor.ac.store.adapters.StoreCategoryAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreActivity extends AppCompatActivity {

    /** The bag's fallback context when it is called without one. */
    public static Context context;
    /** Categories of the last successful answer; the filter dialogs choose from them. */
    public static List<Category> AllCategories = null;

    /**
     * Gets an adapter only from a successful answer; until then it shows no rows.
     */
    RecyclerView list;
    View progress;
    TextView username;
    TextView logined;
    CircleImageView avatar;
    /** Cleared when the API asks for a login; from then on a failed login prompts again. */
    private boolean login_is_optional = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the bag can fall back on it; the static field keeps this
        // instance until the next onCreate replaces it.
        context = this;
        setContentView(R.layout.store_activity_main);
        // The view with id fab serves as the progress indicator that startOnline's callback shows
        // and hides.
        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.store_home);
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The header views must be found before startOnline, which calls initUserAccount to fill
        // them.
        username = (TextView) findViewById(R.id.account_username);
        logined = (TextView) findViewById(R.id.account_logined);
        avatar = (CircleImageView) findViewById(R.id.account_profile_image);

        list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        startOnline();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated in this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Called from onCreate, from the error snackbar's retry and after a required login succeeds;
     * each call refreshes the header and sends a new request.
     */
    public void startOnline() {
        initUserAccount();
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        // Connectivity is checked once, before the request; the mode does not change if the
        // network drops while it runs.
        if (!JConfig.isNetworkConnected(this)) mode = CacheMode.OFFLINE_READ;

        ApiUrls.getApi(this).WO.GetWooCategorys(mode, new ApiCallback<ResCategorys>(this) {
            @Override
            public void onStart() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResCategorys results) {
                progress.setVisibility(View.GONE);
                AllCategories = results.categories;
                // These globals are updated on every success before the adapter is built, so they
                // are already set when the rows are made.
                JsonAPI.UsingWoocommerce = results.using_woocommerce;
                WcApi.AllowGuest = results.allow_guest;
                WcApi.setTimeStamp(new TimeStamp(results.t));
                // A new adapter each time, so a reload replaces the rows instead of adding to
                // them.
                list.setAdapter(new StoreCategoryAdapter(StoreActivity.this, results.categories, results.sliders, results.tags));
            }

            @Override
            public void onLogout(String msg) {
                // The base handling runs first; then the user is asked to log in or leave, and
                // clearing the flag makes onActivityResult treat the login as required.
                super.onLogout(msg);
                progress.setVisibility(View.GONE);
                Login.showLOGINorEXIT(StoreActivity.this);
                login_is_optional = false;
            }

            @Override
            public void onError(String submsg, ApiError error) {
                progress.setVisibility(View.GONE);
                // Indefinite, so the message stays until its retry is tapped, which calls
                // startOnline again; the text joins the generic error label and the API's
                // ErrorMessage.
                Config.showSnackbarDefault(
                        StoreActivity.this,
                        list,
                        getString(R.string.error_) + " " + error.ErrorMessage,
                        getString(R.string.tryy),
                        Snackbar.LENGTH_INDEFINITE,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startOnline();
                            }
                        },
                        null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in MainActivity: only a required login reloads on success or prompts again on failure.
        if (requestCode == LoginActivity.REQUEST_CODE && !login_is_optional) {
            // Success needs RESULT_OK, a result Intent and LOGIN equal to RESULT_LOGIN_OK; a
            // cancelled login returns null data, falls to the else and prompts again.
            if (resultCode == RESULT_OK && data != null && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK)
                startOnline();
            else
                Login.showLOGINorEXIT(this);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a login or a bag change made elsewhere shows in
        // the header and badge.
        initUserAccount();
        count_store();
        super.onResume();
    }

    void count_store() {
        TextView text_bag_count = (TextView) findViewById(R.id.store_bag_count);
        // Zero hides the badge; three items show "3".
        int count = ShoppingBag.getCount(this);
        text_bag_count.setText("" + count);
        text_bag_count.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    public void initUserAccount() {
        Login.USER user = Login.getUSER(this);
        // Counts as logged in only when both user name and password are non-empty; neither may be
        // null, since isEmpty is called on them.
        if (!user.User.isEmpty() && !user.Pass.isEmpty()) {
            // With no author stored, the name and avatar keep what they showed before.
            if (user.author != null) {
                username.setText(JA_Config.getAuthorName(user.author));
                // override(150, 150) asks Glide for a 150 by 150 pixel image for the small header
                // avatar.
                Glide.with(this).load(Author.getAvatarURL(user.author, false)).override(150, 150)
                        .placeholder(R.drawable.drawer_header_profile)
                        .dontAnimate()
                        .fitCenter()
                        .into(avatar);
            }
            logined.setText(R.string.logout);
            // A tap only opens a snackbar; the user is logged out only through its exit action.
            logined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.showSnackbarDefault(
                            StoreActivity.this,
                            list,
                            getString(R.string.logout),
                            getString(R.string.exit_label),
                            Snackbar.LENGTH_SHORT,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Login.LogOut(StoreActivity.this);
                                    // Running it again switches the header to the logged-out
                                    // texts, image and login listener.
                                    initUserAccount();
                                }
                            },
                            null);
                }
            });
        } else {
            username.setText(R.string.notlogin);
            logined.setText(R.string.account);
            avatar.setImageResource(R.drawable.drawer_header_profile);
            logined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the request code with the required login, but onActivityResult acts
                    // on it only after login_is_optional was cleared; while it is still true, a
                    // login from here does not reload.
                    startActivityForResult(new Intent(StoreActivity.this, LoginActivity.class), LoginActivity.REQUEST_CODE);
                }
            });
        }
    }

    public void edit_user(View view) {
        Login.editUserNickName(this);
    }

    public void bag(View view) {
        ShoppingBag.startActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.store_menu_search:
                startActivity(new Intent(this, StoreSearchActivity.class));
                return true;
            case R.id.store_menu_filters:
                // The dialog picks from AllCategories, which is null until the first successful
                // answer.
                new FilterAttribiutes(this).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Finishes the store (Login's exit button). */
    public void FINISH_STRONG() {
        finish();
    }
}
