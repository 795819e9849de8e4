/*
 * Shows the products of one store category as a paged list that loads more as the user scrolls
 * down, with pull-to-refresh to start again from the first page. onCreate reads the category, sets
 * up the toolbar and the list, and calls doLoad. doLoad requests one page, and its callback hands
 * the products to refreshGrid, which adds them to the adapter and advances Page. The fields Page,
 * CountPages, isBusy and adapter are shared by doLoad, the callbacks, the scroll listener and the
 * refresh listener. Together they decide whether another request may start.
 */
package ir.selsalor.ac.store;

import bejo.jsonapi.JConfig;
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

public class StoreProductsActivity extends AppCompatActivity {

    public enum TypeIndexs {
        pages_index,
        authors_index,
        dates_index
    }
    private GridLayoutManager layoutManager;
    RecyclerView gridView;
    SwipeRefreshLayout refresh;
    /**
     * The progress view found in onCreate.
     */
    private View progress;

    /**
     * Next page number to request. It starts at 1 and is advanced only in refreshGrid, after a
     * page has arrived.
     */
    int Page = 1;

    /**
     * Acts as a more-pages flag rather than a real count. A short page sets it to 0 and a full
     * page sets it to 10000, and doLoad compares it with Page.
     */
    private int CountPages;

    /**
     * True from the callback's onStart until success, error or logout. It keeps the scroll
     * listener and refresh from starting overlapping requests.
     */
    private boolean isBusy;
    /**
     * Category sent to the API and title shown in the action bar. Both are overwritten from the
     * intent in onCreate.
     */
    private String CATEGORE = "0";
    private String CATEGORENAME = "0";

    boolean showedError = false;

    /**
     * Names of the intent extras in which onCreate looks up the category and its display name.
     */
    public class IntentKeys
    {
        public static final String CATEGORE = "CATEGORE";
        public static final String CATEGORENAME = "CATEGORENAME";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);
        CATEGORE = Config.getIntentString(this, IntentKeys.CATEGORE);
        CATEGORENAME = Config.getIntentString(this, IntentKeys.CATEGORENAME);

        if(Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {
            // Alternative source: the category and its title are read from the ACTION_VIEW intent
            // under the names slug and title.
            CATEGORE = Config.getIntentPathString(this, Intent.ACTION_VIEW, "slug");
            CATEGORENAME = Config.getIntentPathString(this, Intent.ACTION_VIEW, "title");
        }
        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        final ActionBar ab = getSupportActionBar();
        // The action bar title is the category name read above, not a fixed string.
        ab.setTitle(CATEGORENAME);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // Single-column grid. The manager is kept in a field because the scroll listener reads its
        // visible positions.
        layoutManager = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(layoutManager);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);

        // Loads the first page; Page is still 1 and adapter is still null here.
        doLoad();

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Stays null until the first page arrives. While it is null, doLoad skips the end-of-list
     * check, which is how refresh forces a reload.
     */
    private StoreProductAdapter adapter = null;
    private void doLoad() {

        // Without a network, only a snackbar is shown, the refresh spinner is turned off and no
        // request or busy state is set. A later scroll or refresh can try again.
        if(!JConfig.isNetworkConnected(this))
        {
            Config.showSnackbarDefault(this,gridView,getString(R.string.connect_network));
            refresh.setRefreshing(false);
            return;
        }
        // Drops the call when a request is already in flight, so repeated scroll events near the
        // bottom produce only one request.
        if(isBusy)
            return;

        // After at least one page, stops loading when CountPages <= Page. For example, a full
        // first page sets CountPages to 10000 and Page to 2, so loading continues. A short page
        // sets CountPages to 0, so every later call returns here.
        if(adapter != null) {
            if(CountPages <= Page)
                return;
        }
        // If the category equals the new_products string, it is replaced by an empty string before
        // the request. This is a lasting change to the field.
        if(getString(R.string.new_products).equals(CATEGORE)) {
            CATEGORE = "";
        }
        // Fetches page Page of the category with caching turned off, so every call hits the
        // network.
        ApiUrls.getApi(this).WO.getProductsCategory(CATEGORE,Page, CacheMode.OFF_CACHE,new ApiCallback<ResProducts>(this) {
            @Override
            public void onStart() {
                showProgress(true);
                isBusy = true;
            }

            @Override
            public void onSuccess(ResProducts data) {
                showProgress(false);
                refresh.setRefreshing(false);
                isBusy = false;
                // A page with fewer than WcApi.PAGE_SIZE products is taken as the last one. A full
                // page leaves more to load, even if the next page turns out empty.
                if(data.products.size() < WcApi.PAGE_SIZE) {
                    CountPages = 0;
                }else {
                    CountPages = 10000;
                }
                refreshGrid(data.products);
            }

            @Override
            public void onError(String message, ApiError err) {

                refresh.setRefreshing(false);
                if(showedError)
                    showedError = true;

                showProgress(false);
                isBusy = false;
                // Shows the retry snackbar; its button calls doLoad again with the same Page.
                showLoadError(err);
            }
            @Override
            public void onLogout(String message) {
                refresh.setRefreshing(false);
                showProgress(false);
                isBusy = false;
                // Hides the progress and busy state before showing the login-or-exit prompt. The
                // result of that flow comes back through onActivityResult.
                Login.showLOGINorEXIT(getContext());
                super.onLogout(message);
            }
        });



    }
    protected void showLoadError(ApiError err) {
        int text = 0;
        // The message depends on whether the network is up now: a load error if connected,
        // otherwise a connect-network prompt. The snackbar stays until dismissed or retried.
        if (JConfig.isNetworkConnected(this)) {
            text = R.string.error_load_data;
        } else {
            text = R.string.connect_network;
        }
        Config.showSnackbarDefault(this, this.findViewById(android.R.id.content), (getResources().getString(text)), getResources().getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoad();
            }
        }, null);
    }
    protected void refreshGrid(List<Product> data) {
        // Advanced before the items are shown, so the next doLoad asks for the following page.
        Page++;
        if (adapter == null) {
            // The first page creates the adapter with the large product layout. Later pages are
            // appended to it through addAll.
            adapter = new StoreProductAdapter(this, R.layout.store_one_product_large, data);
            gridView.setAdapter(adapter);

        } else {
            adapter.addAll(data);
        }

        // A new listener is added on every call, so each loaded page adds another one.
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reacts only to downward scrolls; upward scrolls and layout passes with dy of 0
                // never trigger a load.
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Loads when the last item is on screen. For example, 4 visible items with
                        // the first at position 16 gives 20, which is at least a total of 20, so
                        // doLoad runs.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            doLoad();
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }




    /**
     * GONE rather than INVISIBLE, so the hidden view takes no layout space.
     */
    public void showProgress(boolean show) {
        if (!show)
            progress.setVisibility(View.GONE);
        else
            progress.setVisibility(View.VISIBLE);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new
            SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // While a request is running, the swipe is ignored. The spinner is not set
                    // here, so it stays in whatever state the gesture left it.
                    if(isBusy)
                        return;
                    if (adapter != null) {
                        // Dropping the adapter makes doLoad skip the end-of-list check.
                        // refreshGrid then builds a new adapter and sets it on the grid, replacing
                        // the old items.
                        adapter = null;
                    }
                    Page = 1;
                    // The spinner is turned off again in the success, error and logout callbacks,
                    // or at once by doLoad when there is no network.
                    refresh.setRefreshing(true);
                    doLoad();
                }
            };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 10001. It reloads when the result is OK and carries a LOGIN
        // extra equal to 10002, and otherwise shows the login-or-exit prompt again. isBusy is
        // cleared first so doLoad is not blocked.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                if(data.hasExtra("LOGIN") && data.getIntExtra("LOGIN",-1) == LoginActivity.RESULT_LOGIN_OK)
                {
                    isBusy = false;
                    doLoad();
                }
                else
                    Login.showLOGINorEXIT(this);
            }
            else {
                Login.showLOGINorEXIT(this);
            }
        }


    }
}
