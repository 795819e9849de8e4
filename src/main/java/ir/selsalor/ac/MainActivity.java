/*
 * Runs the home screen: a tabbed ViewPager of category post lists, an end-side navigation drawer
 * with an account header, and a shopping-bag badge. onCreate builds the views and calls
 * startOnline, which refreshes the account header and requests the category list; its callback
 * stores the categories and menus in fields, and setupViewPager turns them into one tab and one
 * drawer entry per category. The static progress view and iProgress counter are shared through the
 * static showProgress, so every request that shows progress must later hide it. Login results come
 * back through onActivityResult, and finish asks for confirmation before leaving when this
 * activity is the main entry.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.Author;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.EventTag;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResCategorys;
import bejo.woo.Helpers.TimeStamp;
import bejo.woo.WcApi;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.selsalor.ac.adapters.CategoryAdapter;
import ir.selsalor.ac.store.ShoppingBag;
import ir.selsalor.ac.store.StoreActivity;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it keeps its value when the activity is recreated in the same process; every exit
     * path resets it so that a later fresh start shows the splash again.
     */
    public static boolean showedSplash = false;
    /**
     * Menu entries from the last successful category response; setupViewPager passes them to
     * JA_Config.setMenus together with AllCategories.
     */
    List<EventTag> Menus = null;

    /**
     * Set only by a successful GetCategorys callback; setupViewPager loops over it, so it must be
     * assigned before that call.
     */
    static List<Category> AllCategories = null;
    static AppBarLayout appBar;
    /**
     * Static so the static showProgress can reach it; it holds the view found by the most recently
     * created instance.
     */
    public static View progress;
    /**
     * Last no-network toast, kept so a repeated error neither stacks a second toast while one is
     * visible nor leaves an old one showing.
     */
    Toast networkToast = null;
    /**
     * Stays true until the API reports a logout; after that, cancelling or failing the login
     * screen prompts again instead of letting the user continue.
     */
    private boolean login_is_optional = true;
    /**
     * True only when the store is not the launcher; it decides the back arrow, the exit
     * confirmation, the store button and ending the process on destroy.
     */
    boolean isMain = false;
    /**
     * Set by the first finish request; a second finish while the exit snackbar is still showing
     * really closes the activity.
     */
    boolean ExitTwo = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the store is the launcher, push setup and the splash are skipped and isMain stays
        // false, so the screen acts as a secondary page with a back arrow.
        if (!Extensions.storeIsLuncher(this)) {
            // اگر فروشگاه لانچر نباشد
            if(Extensions.getAllowPushe()) {
                Config.showAlertGooglePlayService(this);
                Pushe.initialize(this, false);
            }

            // The static flag keeps the splash from showing again when the activity is recreated.
            if (!showedSplash) {
                showedSplash = true;
                Config.Splash(this);
            }
            isMain = true;
        }
        setContentView(R.layout.activity_main);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        progress = findViewById(R.id.fab);

        if (!JConfig.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, appBar, getString(R.string.connect_network));
        }
        ApiUrls.getApi(MainActivity.this);

        // ساخت و نمایش منو
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // اگر کاربر از جای دیگری غیر بدست بیاید
        ActionBar abar = getSupportActionBar();
        if (!isMain) {
            // The icon is copied and mutated so the colour filter applies to this copy only and
            // not to the shared drawable state used elsewhere.
            Drawable drawableBack = getResources().getDrawable(R.drawable.ic_action_arrow_back).getConstantState().newDrawable().mutate();
            drawableBack.setColorFilter(getResources().getColor(R.color.title_select), PorterDuff.Mode.MULTIPLY);
            abar.setHomeAsUpIndicator(drawableBack);
        }
        // نمایش دکمه برگشت در نوار عنوان
        abar.setDisplayHomeAsUpEnabled(!isMain);

        // گزینه دکمه منو پایین صفحه
        showMenuBtn = (ImageButton) findViewById(R.id.showMenu);
        // Opens the drawer from the end side, the same side the options menu and finish use.
        showMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.END);

            }
        });

        ///  ViewPager and  Tabs
        viewPager = (ViewPager)findViewById(R.id.viewpager);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The selection listener is installed first; the header views found next are written by
        // initUserAccount, which startOnline calls.
        setupDrawerContent(navigationView);

        View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header);
        username = (TextView) headerLayout.findViewById(R.id.account_username);
        logined = (TextView) headerLayout.findViewById(R.id.account_logined);
        // These three header views must be assigned before startOnline runs, because
        // initUserAccount sets their text, image and click listeners.
        avatar = (CircleImageView) headerLayout.findViewById(R.id.account_profile_image);

        // تابع دریافت اصل اطلاعات
        startOnline();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //** ***************************************************************************************** **
    //    Show Login update user profile
    TextView username;
    CircleImageView avatar;
    TextView logined;
    //   ***************************************************************************************** **

    //   ***************************************************************************************** **
    private ImageButton showMenuBtn;

    //      Tabs + ViewPager
    ViewPager viewPager;

    private DrawerLayout mDrawerLayout;
    NavigationView navigationView;

    /// Search All Tabs Items
    public void search(View view){
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Also called from the drawer's store item; the launch animation is anchored on the menu
     * button.
     */
    public void store(View view){
        Intent intent = new Intent(this, StoreActivity.class);
        Config.startActivityAnimation(this, intent, showMenuBtn);
    }

    /**
     * Can run several times: from onCreate, from the retry action of the error snackbar, and after
     * a required login succeeds; each success rebuilds the tabs and drawer menu.
     */
    public void startOnline(){
        initUserAccount();

        // without a network connection only the cached data is read
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if(!JConfig.isNetworkConnected(this)) mode = CacheMode.OFFLINE_READ;

        /// all Categorys Load
        ApiUrls.getApi(this).GetCategorys(mode, new ApiCallback<ResCategorys>(this) {
            @Override
            public void onStart() {
                // Paired with showProgress(false) in onSuccess, onLogout and onError so the shared
                // counter returns to where it was before this request.
                showProgress(true);
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onSuccess(ResCategorys results) {

                // Must be assigned before setupViewPager, which loops over this list.
                AllCategories = results.categories;
                /// init JsonApi Urls
                ApiUrls.getApi(MainActivity.this);

                // انتقال بعضی تنظیمات مهم
                JsonAPI.UsingWoocommerce = results.using_woocommerce;
                WcApi.AllowGuest = results.allow_guest;
                // Read by setupViewPager when it fills the drawer menu.
                Menus = results.menus;

                showProgress(false);

                // نمایش تمام تب ها
                setupViewPager(results.post_view);

                // UpdateTimesTamp
                WcApi.setTimeStamp(new TimeStamp(results.t));

                // بررسی آپدیت
                if (UpdateApplication.checkExistUpdate(MainActivity.this, results.joapp_api_version_code)) {

                    // The indefinite snackbar stays until the user taps update or it is dismissed;
                    // its action carries the APK URL from this response.
                    Config.showSnackbarDefault(
                            MainActivity.this,
                            navigationView,
                            getString(R.string.update_alert),
                            getString(R.string.update),
                            Snackbar.LENGTH_INDEFINITE,
                            update(results.joapp_api_apk_url),
                            null);
                }
            }

            // Each call captures its own URL in a new listener, so tapping uses the URL from the
            // response that raised the alert.
            private View.OnClickListener update(final String url) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // start update actitvity
                        UpdateApplication.Update(MainActivity.this, url);
                    }
                };
            }

            @Override
            public void onLogout(String msg) {
                super.onLogout(msg);
                showProgress(false);
                // when logout method call
                Login.showLOGINorEXIT(MainActivity.this);
                // From here on login is required: onActivityResult reopens the login-or-exit
                // prompt until a login succeeds.
                login_is_optional = false;
            }

            @Override
            public void onError(String submsg, final ApiError error) {
                // A new toast is made only when no earlier toast is visible and the network is
                // down; an old toast is cancelled first so only one shows.
                if (!(networkToast != null && networkToast.getView().getWindowVisibility() == View.VISIBLE)) {
                    if (!JConfig.isNetworkConnected(MainActivity.this)) {
                        // Toast: no network connection
                        if (networkToast != null) networkToast.cancel();
                        networkToast = Config.showToastDefault(MainActivity.this, getString(R.string.connect_network));
                    }
                }

                showProgress(false);
                // Shows the API error message with a retry action that calls startOnline again,
                // which counts progress once more through onStart.
                Config.showSnackbarDefault(
                        MainActivity.this,
                        viewPager,
                        getString(R.string.error_)+" "+error.ErrorMessage,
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
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of LoginActivity, which the drawer header starts with request code
        // 10001; a login counts as successful only with RESULT_OK and extra LOGIN equal to 10002.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Only when login is required does success reload the data and failure reopen the
                // prompt; with optional login both outcomes are ignored.
                if(data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    // login succeeded: load the data again
                    if (!login_is_optional) startOnline();
                }
                else {
                    if (!login_is_optional) Login.showLOGINorEXIT(MainActivity.this);
                }
            }
            else {
                if (!login_is_optional) Login.showLOGINorEXIT(MainActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, since login, logout or store actions elsewhere can
        // change the header and the bag count.
        initUserAccount();
        count_store();
        super.onResume();
    }

    void count_store(){
        TextView text_bag_count = (TextView) findViewById(R.id.store_bag_count);
        text_bag_count.setText(""+ShoppingBag.getCount(this));
        // The badge is hidden at zero, so an empty bag shows nothing; with three items it shows
        // "3".
        if(ShoppingBag.getCount(this) == 0) text_bag_count.setVisibility(View.GONE);
        else {
            text_bag_count.setVisibility(View.VISIBLE);
        }
    }

    public void initUserAccount(){
        Login.USER user = Login.getUSER(this);
        // The logged-in branch shows the author details and turns the account label into a logout
        // action; the other branch restores the defaults and makes the label open the login
        // screen.
        if(!user.User.isEmpty() && !user.Pass.isEmpty()){
            /// user logined

            if (user.author != null){
                username.setText(JA_Config.getAuthorName(user.author));

                logined.setText(R.string.logout);

                String avatar_url = Author.getAvatarURL(user.author, false);
                // The avatar is requested at 150 by 150 with the default profile image as
                // placeholder, so the header never stays blank while it loads or if it fails.
                Glide.with(this).load(avatar_url).override(150, 150)
                        .placeholder(R.drawable.drawer_header_profile)
                        .dontAnimate()
                        .fitCenter()
                        .into(avatar);
            }


            // Logout needs a tap on the action of a short snackbar; that action logs out and calls
            // initUserAccount again to switch the header to the logged-out state.
            logined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // پرسش از کاربر برای خروج
                    View.OnClickListener onClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Login.LogOut(MainActivity.this);
                            initUserAccount();
                        }
                    };
                    Config.showSnackbarDefault(
                            MainActivity.this,
                            navigationView,
                            getString(R.string.logout),
                            getString(R.string.exit_label),
                            Snackbar.LENGTH_SHORT,
                            onClick,
                            null
                    );
                }
            });
        }
        else {
            /// user not logined
            username.setText(R.string.notlogin);
            logined.setText(R.string.account);
            avatar.setImageResource(R.drawable.drawer_header_profile);


            // Started for a result so onActivityResult can react to request code 10001.
            logined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /// enter activity login
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, LoginActivity.REQUEST_CODE);
                }
            });
        }
    }

    public void edit_user(View view){
        Login.editUserNickName(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home, the back arrow shown only when this is not the main entry, goes back; every other
        // menu item opens the drawer.
        switch (item.getItemId()) {
            case android.R.id.home: // lower arrow
                onBackPressed();
                break;
            default: // upper drawer_menu
                mDrawerLayout.openDrawer(GravityCompat.END);
                break;
        }

        return true;
    }

    /**
     * Builds one RecyListFragment per tab: an optional all-posts tab first, then one per category
     * in AllCategories order, and fills the drawer menu from the same list.
     */
    private void setupViewPager(String layout) {

        viewPager.setAlwaysDrawnWithCacheEnabled(true);


        // ساخت آدپتر ویوپیجر
        if ("".equals(layout)) layout = "one_news_large";

        CategoryAdapter adapter = new CategoryAdapter(getSupportFragmentManager());

        // Empties the static listFragments before new fragments are created, so a reload after
        // startOnline runs again starts from an empty list.
        RecyListFragment.listFragments.clear();
        if (Extensions.ShowAllPosts()) {
            // اگر کنترل کننده می گوید نشان بده
            adapter.addFragment(new RecyListFragment().init(null, layout), getString(R.string.all_apps));
        }

        Menu m = navigationView.getMenu();
        // Drawer items are built from the categories and menus here; the drawer listener later
        // uses an item's order as the tab index.
        JA_Config.setMenus(this, AllCategories, m, R.drawable.abc_btn_check_to_on_mtrl_015, Menus);

        boolean ShowCount = Extensions.ShowCountPost();

        for (Category cat : AllCategories) {
            String s = "";
            // With counts enabled a tab reads, for example, "News (12)" for a category whose
            // post_count is 12.
            if (ShowCount) s = " (" + cat.post_count + ")";
            adapter.addFragment(new RecyListFragment().init(cat, layout), cat.title + s);
        }


        viewPager.setAdapter(adapter);

        // تب گذاری و لایه بندی
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        /// No Show Tab if Categorys One
        if (adapter.getCount() > 1) {
            // The tab strip is made visible only when there are at least two tabs; with one tab it
            // keeps the visibility set in the layout.
            tabLayout.setVisibility(View.VISIBLE);
        }

        /// Shop Activity
        if (JsonAPI.UsingWoocommerce && isMain) {
            // The store button, the drawer store item and the bag badge appear only for a
            // WooCommerce backend on the main entry.
            findViewById(R.id.showStore).setVisibility(View.VISIBLE);
            m.findItem(R.id.nav_store).setVisible(true);
            count_store();
        }
    }

    private void setupDrawerContent(final NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Group ids of 2000 and above only close the drawer; below that, fixed
                        // items open their screens, groups 100 and up select a tab, and group 99
                        // opens the about screen.
                        if (menuItem.getGroupId() >= 2000) {
                            mDrawerLayout.closeDrawers();
                        }
                        else {
                            /// e.g. Auther menu id
                            if (menuItem.getItemId() == R.id.nav_auther) {
                                /// Start Activity Auther
                                Intent intent = new Intent(MainActivity.this, AuthorsActivity.class);
                                // animation
                                Config.startActivityAnimation(MainActivity.this, intent, navigationView);
                            } else if (menuItem.getItemId() == R.id.nav_dates) {
                                /// Start Activity Dates
                                Intent intent = new Intent(MainActivity.this, DatesActivity.class);
                                // animation
                                Config.startActivityAnimation(MainActivity.this, intent, navigationView);
                            }
                            else if (menuItem.getItemId() == R.id.nav_news) {
                                /// Start Activity Index Pages
                                // Open Activitys ToIndex Pages
                                Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                                intent.putExtra("value", "0");
                                intent.putExtra("type", IndexActivity.TypeIndexs.pages_index);
                                // animation
                                Config.startActivityAnimation(MainActivity.this, intent, navigationView);
                            }
                            else if (menuItem.getItemId() == R.id.nav_store){
                                /// Start Activity Shop
                                store(navigationView);
                            }
                            /// Load page wit Set select item
                            if (menuItem.getGroupId() >= 100) {
                                try {
                                    // The item order is the tab index; with the all-posts tab
                                    // hidden, order 3 selects tab 2, while order 0 stays 0.
                                    int index = menuItem.getOrder();
                                    // without the "all posts" tab the category tabs start one position earlier
                                    if (!Extensions.ShowAllPosts() && index > 0) index--;
                                    viewPager.setCurrentItem(index, true);

                                } catch (Exception e) {
                                }
                            }

                            // اگر جز منو های مخصوص باشد
                            else if (menuItem.getGroupId() == 99) {
                                JA_Config.openAbout(MainActivity.this);
                            }

                            // close drawer when item is tapped
                            mDrawerLayout.closeDrawers();
                        }
                        return true;
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        // بار دیگر کاربر حق تضمیم گیری را دارد که بخواهد خارج شود یا نه
        ExitTwo = false;
        super.onStart();
    }

    @Override
    public void finish() {
        // An open drawer is closed first; only with the drawer closed does finish move on to the
        // exit logic.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        }
        else if (isMain) {
            // اگر کاربر می خواهد از برنامه خارج شود
            if (!ExitTwo) {
                // The first request only shows a confirm snackbar; its action finishes, and
                // dismissing it resets ExitTwo, so a later back press needs confirmation again.
                ExitTwo = true;
                Config.showSnackbarDefault(
                        this,
                        viewPager,
                        getString(R.string.exit),
                        getString(R.string.exit_label),
                        Snackbar.LENGTH_SHORT,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showedSplash = false;
                                MainActivity.super.finish();
                            }
                        },
                        new Snackbar.Callback(){
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                ExitTwo = false;
                                super.onDismissed(snackbar, event);
                            }
                        }
                );

            }
            else {
                // Reached on a second finish while the snackbar is still shown; resetting
                // showedSplash lets the next launch show the splash.
                showedSplash = false;
                super.finish();
            }
        }
        else {
            showedSplash = false;
            super.finish();
        }
    }

    /**
     * Skips the drawer check and the exit confirmation and always finishes.
     */
    public void FINISH_STRONG() {
        // قوی ترین روش برای کشتن مین اکتیویتی
        showedSplash = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The cached list views hold this activity.
        RecyListFragment.listFragments.clear();
        if (isMain){
            // Ending the process here also clears static state such as AllCategories, showedSplash
            // and the progress counter.
            System.exit(0);
        }
        super.onDestroy();
    }

    /**
     * Counts outstanding requests from all callers; the view stays visible while the count is
     * above zero, so two shows and one hide leave it visible.
     */
    private static int iProgress = 0;
    public static void showProgress(boolean show) {
        // تابع شمارش درخواستهای همزمان برای لود صفحات
        if (show) {
            iProgress++;
        }
        else iProgress--;
        // Clamped at zero so an extra hide cannot leave the view hidden after the next show.
        iProgress = iProgress < 0 ? 0 : iProgress;

        if (iProgress > 0) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                break;
        }
    }

}
