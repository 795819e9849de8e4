/*
 * Search screen that pages results into a grid and loads more as the user scrolls to the end. A
 * query comes from a search intent, the id parameter of a view intent, a submitted search box or a
 * scanned QR code. Queries after the first go through searchFirst, which resets paging and bumps
 * SearchId. doMySearch sends one request at a time, and its callbacks ignore answers for a
 * superseded query before refreshGrid builds or extends the adapter. When the server asks for a
 * login, the login screen's result decides whether the current query is run again.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Res.ResPosts;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.selsalor.ac.adapters.RecyAdapterPost;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity {

    /**
     * Pages loaded for the current query. The next request asks for Page + 1, and refreshGrid
     * shows the result count only while it is 0.
     */
    int Page = 0;
    RecyclerView gridView;
    GridLayoutManager layoutManager;
    /**
     * Total number of matching posts from the last reply, compared with the adapter's item count
     * to stop paging.
     */
    private int CountTotal;
    /**
     * Set from a request's onStart until its answer; doMySearch returns early while it is set.
     */
    private boolean isBusy;
    /** Counts the searches started; an answer to an older one than the last is dropped. */
    private int SearchId = 0;
    private RecyAdapterPost adapter = null;
    private View progress;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        searchView = (SearchView) findViewById(R.id.search_xml);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        try {
            Intent intent = getIntent();
            // A search intent starts at once with doMySearch, since a fresh activity already has
            // Page 0, no adapter and SearchId 0.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                doMySearch(query);
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // A view intent carries the query as its id parameter, and the data string must be
                // longer than 5 characters. Example: a data string ending in ?id=42 puts 42 in the
                // box without submitting it, then searches for it. Any failure while reading the
                // intent is ignored, and the screen opens empty.
                String query = intent.getDataString();
                if (query != null && query.length() > 5) {
                    Uri uri = Uri.parse(query);
                    query = uri.getQueryParameter("id");
                    if (query != null && query.length() >= 1) {
                        searchView.setQuery(query, false);
                        searchFirst(query);
                    }
                }
            }
        } catch (Exception ex) {
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFirst(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    /**
     * layoutManager exists only after the first results arrive. Until then there is no grid to set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads R.integer.columns so the resource for the new orientation sets the span count.
        int count = getResources().getInteger(R.integer.columns);
        if (layoutManager != null)
            layoutManager.setSpanCount(count);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Starts a new query from page 1. Dropping the adapter makes refreshGrid build a fresh one
     * instead of appending, and dropping the scroll listeners stops the old query's paging. A
     * request still running for the old query does not hold the new one back; its answer is dropped.
     */
    private void searchFirst(String query) {
        Page = 0;
        gridView.removeAllViews();
        gridView.clearOnScrollListeners();
        if (adapter != null) {
            adapter = null;
        }
        isBusy = false;
        // Callbacks capture the id at request time. Example: a request sent while SearchId was 1
        // finishes after this makes it 2, so its onSuccess and onError return at once.
        SearchId++;

        doMySearch(query);
    }

    public void qrcode(View v) {
        // Without camera permission, it is requested with code 211 and onRequestPermissionsResult
        // calls this again. With permission, the scanner starts and its result comes back through
        // onActivityResult.
        if (!PermissionsManager.
                checkPermission(SearchActivity.this
                        , Manifest.permission.CAMERA)) {
            PermissionsManager.
                    setRequestPermission(SearchActivity.this
                            , Manifest.permission.CAMERA
                            , 211);
        } else {
            IntentIntegrator integrator = new IntentIntegrator(SearchActivity.this);
            integrator.initiateScan();
        }
    }

    private void doMySearch(final String query) {
        // Searches need a network. Without one, a snackbar asks for it and no request is made.
        if (!JConfig.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            return;
        }
        if (isBusy)
            return;
        // Stops when the grid holds all results. Example: count_total 25 with 25 items shown gives
        // 25 <= 25, so no more pages are requested.
        if (adapter != null && CountTotal <= adapter.getItemCount())
            return;

        CacheMode mode = CacheMode.OFF_CACHE;
        // Captures the query's id now, since SearchId may change before the reply.
        final int search = SearchId;
        ApiUrls.getApi(this).GetSearchResults(Page + 1, query, mode, new ApiCallback<ResPosts>(this) {
            @Override
            public void onStart() {
                showProgress(true);
                isBusy = true;
            }

            @Override
            public void onSuccess(ResPosts data) {
                // An answer for a superseded query is ignored, and isBusy and the progress view
                // are left to the newer request.
                if (search != SearchId) return;
                showProgress(false);
                // count_total is stored before refreshGrid installs the new scroll listener, so
                // the next end-of-list check uses the new total.
                CountTotal = data.count_total;
                isBusy = false;
                refreshGrid(data, query);
            }

            @Override
            public void onError(String Data, ApiError err) {
                if (search != SearchId) return;
                Config.showToastDefault(getContext(), err.ErrorMessage);
                showProgress(false);
                isBusy = false;
            }

            @Override
            public void onLogout(String RegisterURL) {
                // login shows the login-or-exit choice. The login screen's result comes back in
                // onActivityResult, which runs the query again on success.
                login(RegisterURL);
                showProgress(false);
                isBusy = false;
                super.onLogout(RegisterURL);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both codes check the camera permission again rather than reading grantResults, and
            // reopen the scanner when it is now granted.
            case 112: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                if (PermissionsManager.checkPermission(SearchActivity.this, Manifest.permission.CAMERA)) {
                    qrcode(null);
                }
                return;
            }
            case 211: {
                if (PermissionsManager.checkPermission(SearchActivity.this, Manifest.permission.CAMERA)) {
                    qrcode(null);
                }
                return;
            }

        }
    }

    protected void refreshGrid(ResPosts data, final String q) {
        // The result count is shown once per query, with the first page.
        if (Page == 0) {
            Config.showSnackbarDefault(SearchActivity.this, searchView, "تعداد نتایج جستجو : " + data.count_total);
        }
        Page++;
        if (adapter == null) {
            // An empty post_view from the server falls back to one_news_medium, which also picks
            // the columns_ resource for the grid.
            final String postLayout = "".equals(data.post_view) ? "one_news_medium" : data.post_view;
            final int col = Config.getStringResourceByName(SearchActivity.this, "integer", "columns_" + postLayout, R.integer.columns);
            layoutManager = new GridLayoutManager(SearchActivity.this, this.getResources().getInteger(col));
            gridView.setLayoutManager(layoutManager);
            // No sliders are passed and no span lookup is set, so every item takes one column.
            adapter = new RecyAdapterPost(this, postLayout, data.posts, null);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data.posts);
        }
        // The listener of the previous page is replaced, so a scroll runs one search.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Visible count plus first visible position reaching the item count asks for the
                // next page of query q. doMySearch drops the call while busy or when all results
                // are shown, and exceptions from the layout manager are ignored.
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doMySearch(q);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Shows or hides the progress view.
     */
    void showProgress(final boolean show) {
        if (!show) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    void login(String url) {
        Login.showLOGINorEXIT(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK with LOGIN equal to RESULT_LOGIN_OK counts as logged in, and then
                // the text in the search box is searched again from page 1. Any other answer,
                // including a closed login screen, shows the login-or-exit choice again.
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    isBusy = false;
                    searchFirst(searchView.getQuery().toString());
                } else {
                    Login.showLOGINorEXIT(SearchActivity.this);
                }
            } else {
                Login.showLOGINorEXIT(SearchActivity.this);
            }
            return;
        } else {
            // Other request codes are treated as a possible scanner result. Scanned content is put
            // in the box and searched as a new query, while a cancelled scan has null content and
            // does nothing.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanningResult != null) {
                if (scanningResult.getContents() != null) {
                    String scanContent = scanningResult.getContents();
                    searchView.setQuery(scanContent, false);
                    searchFirst(scanContent);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
