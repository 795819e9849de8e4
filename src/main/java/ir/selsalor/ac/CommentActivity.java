/*
 * Shows the comments of one post and lets a logged-in user submit a new comment with a rating. The
 * post id and two flags come from the starting intent through IntentKeys. Loading follows the same
 * pattern as the author list: doLoad is guarded by isBusy and by count_total against the adapter
 * size, and the callback feeds refreshGrid, which creates or appends and then scrolls to the last
 * comment. Posting runs from send_comment, which checks that comments are open and that the user
 * is logged in, through an input dialog that rejects short text, to start_send_comment, which
 * submits with a progress dialog.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import bejo.jsonapi.Res.ResPost;
import bejo.jsonapi.Res.Response;

import ir.selsalor.ac.adapters.InputDialogEvent;
import ir.selsalor.ac.adapters.RecyAdapterComment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CommentActivity extends AppCompatActivity {

    RecyclerView gridView;
    SwipeRefreshLayout refresh;
    boolean showedError = false;
    /**
     * Stays -1 when the intent carries no id; the value is passed unchanged to both
     * GetCommentsPost and SubmitComment.
     */
    private int POST_ID = -1;
    private GridLayoutManager layoutManager;
    private View progress;
    private boolean isBusy;
    private int CountTotal;
    /**
     * When false, send_comment only shows a "closed" toast and never opens the input dialog.
     */
    private boolean IS_OPEN = true;
    /**
     * When true, onCreate opens the comment dialog immediately.
     */
    private boolean WRITE_OPEN = false;
    private RecyAdapterComment adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags are read before the layout is built, and WRITE_OPEN is acted on after gridView
        // exists, since send_comment may show a snackbar anchored on gridView.
        POST_ID = Config.getIntentAndDataInt(this, IntentKeys.ID, -1);
        IS_OPEN = Config.getIntentAndDataBoolean(this, IntentKeys.IS_OPEN, true);
        WRITE_OPEN = Config.getIntentAndDataBoolean(this, IntentKeys.WRITE_OPEN, false);
        setContentView(R.layout.activity_comment);

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.comments);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // A single column, so comments stack vertically.
        layoutManager = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(layoutManager);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        if (WRITE_OPEN) {
            // send_comment does not read its View argument, so null is passed here. The dialog
            // opens while the first doLoad is still starting.
            send_comment(null);
        }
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
                // As in the author list, clearing the adapter lets the guard pass and makes
                // refreshGrid replace the list instead of appending to it.
                if (adapter != null)
                    adapter = null;
                doLoad();
                refresh.setRefreshing(true);
            }
        }
    };

    private void doLoad() {
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if (!JConfig.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            // Offline, the cached copy is read, as in the author list.
            mode = CacheMode.OFFLINE_READ;
        }
        // Sends only when no request is in flight and the server's total exceeds the comments
        // shown. With count_total 12 and 12 shown, nothing is sent.
        if (!isBusy && (adapter == null || CountTotal > adapter.getItemCount())) {


            ApiUrls.getApi(this).GetCommentsPost(POST_ID, mode, new ApiCallback<ResPost>(this) {
                @Override
                public void onStart() {
                    showProgress(true);
                    isBusy = true;
                }

                @Override
                public void onProgress(int percent) {
                    refresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(ResPost data) {

                    showProgress(false);
                    refresh.setRefreshing(false);
                    // Stored before refreshGrid so the next doLoad compares against the latest
                    // total.
                    CountTotal = data.count_total;
                    isBusy = false;
                    refreshGrid(data);


                }

                @Override
                public void onError(String message, ApiError err) {
                    refresh.setRefreshing(false);
                    // Only the first failure in this activity shows a toast; later ones only stop
                    // the indicators.
                    if (!showedError) {
                        showedError = true;
                        Config.showToastDefault(CommentActivity.this, err.ErrorMessage);

                    }

                    showProgress(false);
                    isBusy = false;
                }

                @Override
                public void onLogout(String RegisterURL) {
                    // This path leaves isBusy and the progress view unchanged; after a successful
                    // login, onActivityResult clears isBusy before reloading.
                    Login.showLOGIN(getContext());
                    super.onLogout(RegisterURL);
                }
            });
        }
    }

    protected void refreshGrid(ResPost data) {
        // An empty comment list only shows a toast: the adapter stays as it was and no scroll
        // happens, including after a pull-to-refresh has cleared the adapter reference.
        if (data.post.comments.size() == 0) {
            Config.showToastDefault(this, getString(R.string.empty_data));
        } else {
            if (adapter == null) {

                adapter = new RecyAdapterComment(this, R.layout.one_comment, data.post.comments, gridView);

                gridView.setAdapter(adapter);

            } else {
                adapter.addAll(data.post.comments);

            }
            try {
                // Jumps to the newest end of the list: with 12 comments it scrolls to position 11.
                // Any exception from the scroll is swallowed.
                gridView.scrollToPosition(adapter.getItemCount() - 1);
            } catch (Exception ignored) {
            }
        }
    }

    public void showProgress(boolean show) {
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
        // Same login handling as the author list: reload only on RESULT_OK with LOGIN equal to
        // 10002, otherwise go to Login.showLOGINorEXIT.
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

    /**
     * Three outcomes. If comments are closed, a toast. If the user is not logged in, an indefinite
     * snackbar whose action opens the login screen. Otherwise, an input dialog whose OK handler
     * validates and submits.
     */
    public void send_comment(View v) {
        if (!IS_OPEN) {
            Config.showToastDefault(this, getString(R.string.comment_closed));
        } else if (!Login.checkLogin(this)) {
            View.OnClickListener call = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login.showLOGIN(CommentActivity.this);
                }
            };
            Config.showSnackbarDefault(this, gridView, getString(R.string.login_should),
                    getString(R.string.login), Snackbar.LENGTH_INDEFINITE, call, null);
        } else {
            InputDialogEvent event = new InputDialogEvent() {
                @Override
                public void onOK(Dialog dialog, String txt, float rate) {
                    // Text of 7 characters or fewer is rejected and the dialog stays open.
                    // "great!!" (7 characters) is refused, while "great!!!" (8 characters) is
                    // sent.
                    if (txt.length() <= 7) {
                        Config.showToastDefault(CommentActivity.this,
                                CommentActivity.this.getString(R.string.input_is_short));
                    } else {
                        // The request starts before the dialog closes. super.onOK runs only on the
                        // accepted path.
                        start_send_comment(txt, rate);
                        dialog.dismiss();
                        super.onOK(dialog, txt, rate);
                    }
                }
            };
            Config.showInputDialog(this, getString(R.string.enter_comment), "", event);

        }

    }

    /**
     * Submits the comment and rating for POST_ID. The progress dialog is shown in onStart and
     * dismissed on error, logout and success, so every completion path closes it.
     */
    private void start_send_comment(String txt, float rate) {
        ProgressDialog loading = Config.getProgressDialog(this, R.string.waiting, false);
        ApiUrls.getApi(this).SubmitComment(POST_ID, rate, txt, new ApiCallback<Response>(this) {

            @Override
            public void onStart() {
                loading.show();
                super.onStart();
            }

            @Override
            public void onError(String message, ApiError err) {
                // The server's error message is shown as a toast before the dialog is dismissed
                // and the base handler runs.
                Config.showToastDefault(CommentActivity.this, err.ErrorMessage);
                loading.dismiss();
                super.onError(message, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                super.onLogout(RegisterURL);
                loading.dismiss();
                Login.showLOGINorEXIT(CommentActivity.this);
            }

            @Override
            public void onSuccess(Response data) {
                loading.dismiss();
                // A confirmation toast appears only when the response status is "ok"; any other
                // status just closes the dialog. The list is not reloaded here.
                if (data.status.equals("ok")) {
                    Config.showToastDefault(CommentActivity.this,
                            CommentActivity.this.getString(R.string.send_ok_comment));

                }
                super.onSuccess(data);
            }
        });
    }

    /**
     * Names of the intent extras read in onCreate: the post id, whether commenting is allowed, and
     * whether to open the write dialog at once.
     */
    public class IntentKeys {
        public static final String ID = "id";
        public static final String IS_OPEN = "allow";
        public static final String WRITE_OPEN = "open";

    }
}
