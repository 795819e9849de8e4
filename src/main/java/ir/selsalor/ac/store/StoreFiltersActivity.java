/*
 * Loads products that match the category, attribute and term slugs passed in the starting intent
 * into a grid, one page at a time, and adds further pages as the user scrolls to the end. doLoad
 * is the single entry point: onCreate, swipe-to-refresh, the scroll listener, the error snackbar's
 * retry and a successful login all call it. It sends a request only when none is in flight and
 * more pages may exist. The request callbacks move the shared paging state (Page, CountPages,
 * isBusy, adapter) forward and hide the spinners.
 */
package ir.selsalor.ac.store;

import bejo.jsonapi.JConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.Res.ProductModels.ResProducts;
import bejo.woo.WcApi;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.LoginActivity;
import ir.selsalor.ac.R;
import ir.selsalor.ac.store.adapters.StoreProductAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreFiltersActivity extends AppCompatActivity {

    /**
     * Next page number to request, starting at 1. refreshGrid increments it after each successful
     * page, and a swipe refresh resets it.
     */
    int Page = 1;
    RecyclerView gridView;
    private GridLayoutManager layoutManager;
    SwipeRefreshLayout refresh;
    /**
     * True from a request's onStart until its callback finishes, so refresh, scroll and retry
     * cannot start overlapping requests.
     */
    private boolean isBusy;
    /**
     * Compared against Page in doLoad. It is 0 after a short page, which stops paging, and 10000
     * after a full page, which lets loading continue.
     */
    private int CountPages;
    /**
     * The progress view found in onCreate.
     */
    private View progress;
    /**
     * Filter slugs read from the intent in onCreate and sent unchanged with every page request.
     */
    private String SLUG_ATTR = "";
    private String SLUG_TERM = "";
    private String SLUG_CAT = "";
    boolean showedError = false;
    private StoreProductAdapter adapter = null;

    /**
     * Extra names that callers use when starting this screen; onCreate reads all three.
     */
    public class IntentKeys {
        public static final String SLUG_ATTR = "SLUG_ATTR";
        public static final String SLUG_TERM = "SLUG_TERM";
        protected static final String SLUG_CAT = "SLUG_CAT";
    }

    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isBusy){
                if (adapter != null){
                    // With the adapter dropped, doLoad's paging check passes, and the next
                    // successful load builds a fresh adapter in refreshGrid instead of appending.
                    adapter = null;
                }
                Page = 1;
                // The spinner is turned off again in every callback, including the error and login
                // paths, or at once by doLoad when there is no network.
                refresh.setRefreshing(true);
                doLoad();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);
        SLUG_ATTR = Config.getIntentString(this, IntentKeys.SLUG_ATTR);
        SLUG_TERM = Config.getIntentString(this, IntentKeys.SLUG_TERM);
        SLUG_CAT = Config.getIntentString(this, IntentKeys.SLUG_CAT);
        progress = findViewById(R.id.fab);

        //ActionBar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.filter_products);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count comes from a resource, so it can differ by screen configuration.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns_store_search));
        gridView.setLayoutManager(layoutManager);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        // Requests page 1 at once. Unlike a swipe refresh, this does not turn on the
        // pull-to-refresh spinner; only the progress view from onStart shows.
        doLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper so its font settings apply to the
        // views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void doLoad() {
        // Without a network no request is made and the paging state is left as it is, so a later
        // refresh or retry starts from the same page.
        if (!JConfig.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            refresh.setRefreshing(false);
            return;
        }
        // A request goes out for the first page (no adapter yet) or while CountPages exceeds Page.
        // Example: a full first page sets CountPages to 10000 and Page to 2, so the next scroll
        // loads page 2. A page with fewer than WcApi.PAGE_SIZE products sets CountPages to 0, so 0
        // > Page fails and paging stops.
        if (!isBusy && (adapter == null || CountPages > Page)) {
            ApiUrls.getApi(this).WO.getProductsTerms(SLUG_CAT, SLUG_ATTR, SLUG_TERM, Page, CacheMode.OFF_CACHE, new ApiCallback<ResProducts>(this) {
                @Override
                public void onStart() {
                    showProgress(true);
                    isBusy = true;
                }

                @Override
                public void onSuccess(ResProducts data) {
                    showProgress(false);
                    refresh.setRefreshing(false);
                    if (data.products.size() < WcApi.PAGE_SIZE) {
                        CountPages = 0;
                    } else {
                        CountPages = 10000;
                    }
                    // Only an empty first page (no grid yet) closes the screen with a toast; isBusy
                    // stays true on this path.
                    if (data.products.isEmpty() && adapter == null){
                        Config.showToastDefault(StoreFiltersActivity.this, getString(R.string.not_found_product));
                        finish();
                    }else {
                        isBusy = false;
                        refreshGrid(data.products);
                    }
                }

                @Override
                public void onError(String message, ApiError err) {
                    refresh.setRefreshing(false);
                    isBusy = false;
                    showProgress(false);
                    if (showedError) {
                        showedError = true;
                    }
                    // Shown for every failure. The snackbar's retry calls doLoad with Page
                    // unchanged, so the failed page is requested again.
                    StoreFiltersActivity.this.showLoadError(err);
                }
                @Override
                public void onLogout(String url) {
                    super.onLogout(url);
                    // Asks the user to log in or leave. A successful login comes back through
                    // onActivityResult, which restarts loading.
                    Login.showLOGINorEXIT(StoreFiltersActivity.this);
                    refresh.setRefreshing(false);
                    isBusy = false;
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Picks the message by current connectivity: the load-error text when online, the
     * connect-network text when offline. The snackbar stays until it is dismissed or its retry is
     * tapped.
     */
    protected void showLoadError(ApiError err) {
        int errStr = JConfig.isNetworkConnected(this) ? R.string.error_load_data : R.string.connect_network;
        Config.showSnackbarDefault(this, findViewById(android.R.id.content),
                getResources().getString(errStr),
                getResources().getString(R.string.tryy),
                Snackbar.LENGTH_INDEFINITE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doLoad();
                    }
                }, null);
    }

    protected void refreshGrid(List<Product> data) {
        // Page moves forward before the list changes, so the next doLoad requests the following
        // page.
        Page++;
        // A null adapter means a first load or a swipe refresh, so the grid gets a new adapter
        // holding just this page; otherwise the page is appended.
        if (adapter == null) {
            adapter = new StoreProductAdapter(this, R.layout.store_one_product_small_wrap, data);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data);
        }

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can bring new items into view at the end.
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Fires when the first visible position plus the number of visible
                        // children reaches the item count. Example: 20 items with 6 visible
                        // starting at position 14 gives 20 >= 20, so doLoad is called, and doLoad
                        // drops the call itself if a request is busy or no pages remain.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception err) {
                    }
                }
            }
        });
    }

    public void showProgress(boolean show) {
        if (!show) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    // < MENU ACTIONS >
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                retValue = true;
                break;
            }
            default:{
                retValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return retValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only an explicit RESULT_LOGIN_OK in the LOGIN extra resumes loading. isBusy is
                // cleared first so that doLoad's guard cannot block the reload.
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK){
                    isBusy = false;
                    doLoad();
                }else {
                    // Any other outcome from the login screen asks the user again to log in or
                    // exit.
                    Login.showLOGINorEXIT(this);
                }
            } else {
                Login.showLOGINorEXIT(this);
            }
        }
    }

    public enum TypeIndexs {

        pages_index,
        authors_index,
        dates_index
    }
}
