/*
 * Shows a grid of authors fetched with GetAuthorIndex and loads more as the user scrolls. doLoad
 * is the single entry point for loading and is reached from onCreate, pull-to-refresh, the scroll
 * listener and a successful login result. It only sends a request when no request is in flight and
 * more items remain, comparing the server's count_total with the adapter's size. The callback
 * clears the busy flag and hands the data to refreshGrid, which creates the adapter on the first
 * load and appends on later ones. The column count comes from a resource and is reapplied on
 * configuration changes.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import bejo.jsonapi.Res.ResAuthors;

import ir.selsalor.ac.adapters.RecyAdapterAuthor;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AuthorsActivity extends AppCompatActivity {

    /**
     * Set on the first failed load, so later failures in this activity show no toast.
     */
    boolean showedError = false;
    private GridLayoutManager layoutManager;
    private View progress;
    private RecyclerView gridView;
    private SwipeRefreshLayout refresh;
    /**
     * True from the callback's onStart until success, error or logout. While true, doLoad sends
     * nothing and pull-to-refresh does nothing.
     */
    private boolean isBusy;
    /**
     * Last count_total reported by the server, compared with the adapter's item count to decide
     * whether another page exists.
     */
    private int CountTotal;
    /**
     * Null means the next successful load builds a new adapter; otherwise results are appended to
     * this one.
     */
    private RecyAdapterAuthor adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_allnews);


        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.auther);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);

        doLoad();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isBusy) {
                // Dropping the adapter reference does two things: the load guard in doLoad passes
                // even if every item is already shown, and refreshGrid builds and installs a new
                // adapter, replacing the list instead of appending to it.
                if (adapter != null)
                    adapter = null;
                doLoad();
                refresh.setRefreshing(true);
            }
        }
    };

    private void doLoad() {
        // The cache mode is OFFLINE_WRITE when connected and OFFLINE_READ when Config reports no
        // network, in which case a snackbar is shown first.
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if (!JConfig.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;
        }
        // A request goes out on the first load, or when more remain. With count_total 45 and 20
        // authors shown, a request is sent; with all 45 shown, nothing is sent.
        if (!isBusy && (adapter == null || CountTotal > adapter.getItemCount())) {

            ApiUrls.getApi(this).GetAuthorIndex(mode, new ApiCallback<ResAuthors>(this) {
                @Override
                public void onStart() {
                    showProgress(true);
                    isBusy = true;
                }

                @Override
                public void onProgress(int percent) {
                    // Progress reports only stop the pull-to-refresh spinner; the separate
                    // progress view stays up until success, error or logout.
                    refresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(ResAuthors data) {

                    showProgress(false);
                    refresh.setRefreshing(false);
                    // The total is stored and isBusy cleared before refreshGrid, so a
                    // scroll-triggered doLoad right after sees the new total and is not blocked.
                    CountTotal = data.count_total;
                    isBusy = false;
                    refreshGrid(data);

                }

                @Override
                public void onError(String message, ApiError err) {
                    refresh.setRefreshing(false);
                    if (!showedError) {
                        showedError = true;
                        Config.showToastDefault(AuthorsActivity.this, err.ErrorMessage);

                    }

                    showProgress(false);
                    isBusy = false;
                }

                @Override
                public void onLogout(String RegisterURL) {
                    super.onLogout(RegisterURL);
                    Login.showLOGIN(getContext());
                    showProgress(false);
                    isBusy = false;
                }
            });
        }
    }

    /**
     * Installs the first page as a new adapter, or appends later pages to the existing one. Either
     * way it then puts a scroll listener on the grid in place of the previous one.
     */
    protected void refreshGrid(ResAuthors data) {
        if (adapter == null) {

            adapter = new RecyAdapterAuthor(AuthorsActivity.this, R.layout.one_author, data.authors);
            gridView.setAdapter(adapter);

        } else {
            adapter.addAll(data.authors);

        }

        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) //check for scroll down
                {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Loads more when the last visible item reaches the end. With 6 children
                        // visible, the first visible at position 14 and 20 items in total, 6 + 14
                        // >= 20, so doLoad runs; doLoad's own guard still stops it if nothing
                        // remains.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    void showProgress(boolean show) {
        if (!show) progress.setVisibility(View.GONE);
        else progress.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 10001 reloads only when it is RESULT_OK and carries a LOGIN extra
        // equal to 10002; isBusy is cleared first so the guard lets the request through. Any other
        // outcome for that request goes to Login.showLOGINorEXIT.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    isBusy = false;
                    doLoad();

                } else {
                    Login.showLOGINorEXIT(this);
                }

            } else {
                Login.showLOGINorEXIT(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the columns resource, which can differ by configuration, without recreating
        // the layout manager.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));
    }
}
