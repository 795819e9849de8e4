/*
 * The shop's payment page in a WebView. StoreShippingActivity starts it with the pay address
 * ("url") and the signed form body ("DATA_POST"), which is posted to it. When the shop comes to
 * its order-received page the payment is over and the screen closes, so the bag screen under it
 * checks the order on resume.
 */
package ir.selsalor.ac.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ir.selsalor.ac.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StorePayActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity_pay);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.pay);
        ab.setDisplayHomeAsUpEnabled(true);

        progress = (ProgressBar) findViewById(R.id.pay_progress);
        webView = (WebView) findViewById(R.id.pay_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isOrderReceived(url)) {
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isOrderReceived(url)) finish();
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
            }
        });

        String url = getIntent().getStringExtra("url");
        String data = getIntent().getStringExtra("DATA_POST");
        webView.postUrl(url, (data == null ? "" : data).getBytes());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** The shop's thank-you page: the order is placed (paid, or to be paid at the door). */
    static boolean isOrderReceived(String url) {
        return url != null && url.contains("order-received");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
