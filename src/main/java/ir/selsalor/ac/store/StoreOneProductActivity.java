/*
 * Shows one store product fetched from the server by id and lets the user pick a quantity, browse
 * its images, play its videos, read its HTML description and add it to the shopping bag. onCreate
 * takes the id from an intent extra or from the "id" query parameter of a VIEW intent, then
 * initOnline requests the product with caching off. The layout is only inflated in init once the
 * product arrives, so the click handlers rely on the shared data field being set. A back press
 * goes first to the video player, then to the web chrome client's fullscreen video, then to the
 * web view history, and only then closes the activity.
 */
package ir.selsalor.ac.store;

import bejo.jsonapi.JConfig;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import bejo.config.ServerConfig;
import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.CustomField;
import bejo.woo.Res.ProductModels.Attribute;
import bejo.woo.Res.ProductModels.Image;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.Res.ProductModels.ResProduct;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import ir.selsalor.ac.CommentActivity;
import ir.selsalor.ac.Config;
import ir.selsalor.ac.ImageZoomHelper;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.LoginActivity;
import ir.selsalor.ac.R;
import ir.selsalor.ac.adapters.ImagePagerAdapter;
import ir.selsalor.ac.adapters.SelectDialogEvent;
import ir.selsalor.ac.webview.VideoEnabledWebChromeClient;
import ir.selsalor.ac.webview.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreOneProductActivity extends AppCompatActivity {
    /**
     * Product received from the server; it stays null until init runs, which is why several view
     * handlers check it before use.
     */
    Product data;
    VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;

    private ProgressDialog progress = null;

    ImageZoomHelper imageZoomHelper;
    ImageZoomHelper.OnZoomListener onZoomListener;

    /**
     * Video custom fields filled by init_custom_fields and read by play_video; it stays null when
     * the product has no "joapp_fealds" meta string.
     */
    List<CustomField> videos;

    /**
     * Stays -1 until onCreate reads it from the intent.
     */
    private int ProductID = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra stored under IntentKeys.ProductID is read first; a VIEW intent below can
        // replace it.
        ProductID = Config.getIntentInt(this, IntentKeys.ProductID);
        progress = Config.getProgressDialog(this, R.string.waiting, false, true);
        progress.setCanceledOnTouchOutside(false);
        // Cancelling the waiting dialog closes the screen, since no layout has been set yet at
        // that point.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            // For a VIEW intent with data such as "...?id=42", ProductID becomes 42. Data strings
            // shorter than 5 characters are ignored and the extra value is kept. A missing or
            // non-numeric id throws, and the catch closes the activity.
            if (Intent.ACTION_VIEW.equals(action)) {
                String query = intent.getDataString();
                if (query != null && query.length() >= 5) {
                    Uri uri = Uri.parse(query);
                    ProductID = Integer.parseInt(uri.getQueryParameter("id"));
                }
            }
        } catch (Exception ex) {
            finish();
            return;
        }
        imageZoomHelper = new ImageZoomHelper(this);

        // Both callbacks are empty; the listener is added to the zoom helper in onResume and
        // removed in onPause.
        onZoomListener = new ImageZoomHelper.OnZoomListener() {
            @Override
            public void onImageZoomStarted(View view) {
            }

            @Override
            public void onImageZoomEnded(View view) {
            }
        };
        // No content view is set here; the screen shows only the progress dialog until the request
        // succeeds.
        initOnline();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    private void initOnline() {
        // Cache is turned off, so each call hits the server. onStart shows the progress dialog,
        // success hands the product to init (which dismisses it), and an error dismisses it and
        // shows a retry snackbar.
        ApiUrls.getApi(this).WO.getOneProduct(ProductID, CacheMode.OFF_CACHE, new ApiCallback<ResProduct>(this) {

            @Override
            public void onStart() {
                progress.show();
            }


            @Override
            public void onProgress(int Line) {
            }


            @Override
            public void onSuccess(ResProduct data) {
                init(data.product);
            }

            @Override
            public void onError(String Data, ApiError err) {
                progress.dismiss();
                showLoadError(err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                // A logged-out answer shows the login-or-exit prompt; the login result comes back
                // through onActivityResult.
                progress.dismiss();
                Login.showLOGINorEXIT(getContext());
                super.onLogout(RegisterURL);
            }
        });
    }


    /**
     * The message depends on connectivity: a general load error when online, a connect-to-network
     * message when offline. The indefinite snackbar's retry button calls initOnline again.
     */
    protected void showLoadError(ApiError err) {
        int id;
        if (JConfig.isNetworkConnected(this))
            id = R.string.error_load_data;
        else
            id = R.string.connect_network;

        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getResources().getString(id),
                getResources().getString(R.string.tryy),
                Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initOnline();
                    }
                }, null);
    }

    /**
     * setContentView has to run before any findViewById below. A second call, for example after a
     * successful login reloads the product, inflates the layout again and rebinds every view.
     */
    private void init(Product d) {
        data = d;
        setContentView(R.layout.store_activity_one_product);
        progress.dismiss();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = findViewById(R.id.store_productpage_title);
        TextView description_short = findViewById(R.id.store_productpage_description_short);
        View btn_comment = findViewById(R.id.btn_comments);
        Button pay_btn = findViewById(R.id.store_pay_btn);
        TextView price_txt = (TextView) findViewById(R.id.store_price_old);
        webView = (VideoEnabledWebView) findViewById(R.id.store_productpage_description);
        RatingBar rating = (RatingBar) findViewById(R.id.store_productpage_rating);
        TextView rating_txt = (TextView) findViewById(R.id.store_productpage_rating_txt);

        // A transparent background lets the layout show through, matching the transparent body
        // colour set in the HTML below.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // setMixedContentMode is only available from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The chrome client moves fullscreen video between nonVideoLayout and videoLayout and
        // shows loadingView while it loads.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onBackPressed() {
                // When the player handles the press, false is returned so the press is not counted
                // as handled by the web video.
                if (JCVideoPlayer.backPress())
                    return false;
                boolean backPress = super.onBackPressed();
                // When the client had no fullscreen video to close and the page URL is
                // about:blank, the press goes back in the web history or finishes the activity,
                // and is reported as handled.
                if (!backPress && StoreOneProductActivity.this.webView.getUrl().toLowerCase().equals("about:blank")) {
                    if (StoreOneProductActivity.this.webView.canGoBack()) {
                        StoreOneProductActivity.this.webView.goBack();
                    } else
                        finish();
                    backPress = true;
                }
                return backPress;
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen hides the status bar and keeps the screen on, with
                // low-profile system bars from Ice Cream Sandwich on. Leaving clears both flags
                // and makes the system bars visible again.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);

        title.setText(Config.htmlString(data.title));
        // The ",..." suffix depends on the raw length: a 250-character short description gets it,
        // a 200-character one does not.
        CharSequence str_short = Config.getShortString(data.short_description, 200, "");
        description_short.setText(str_short + (data.short_description.length() > 200 ? ",...":""));

        // An out-of-stock product only changes the button text here; pay() itself blocks the
        // purchase with a snackbar.
        if (data.in_stock) {
            pay_btn.setText(Config.feeFormat(this, data.price) + "  |  " + getString(R.string.pay));
        } else {
            pay_btn.setText(getString(R.string.not_in_stock));
        }

        // The old price is struck through only when regular_price is non-empty and differs from
        // price. For example, regular "120" with price "100" shows 120 struck out, while equal or
        // empty values hide the view.
        if (data.regular_price.isEmpty() || data.regular_price.equals(data.price)) {
            price_txt.setVisibility(View.GONE);
        } else {
            price_txt.setPaintFlags(price_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            price_txt.setText(Config.feeFormat(this, data.regular_price));
        }

        String html = data.description;
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreOneProductActivity.this, CommentActivity.class);
                intent.putExtra("id", data.id);
                intent.putExtra("allow", true);
                startActivity(intent);
            }
        });

        // Wraps the product description in a full HTML page. The page uses the asset font,
        // justified right-to-left text and the card description colour, and caps every element to
        // the page width.
        html = "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"/><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/font/1.ttf\")}" +
                "body {" +
                "font-family: MyFont;font-size: medium;text-align: justify;min-height:300px;background-color:#00000000;color:" +
                Config.getColorHex(this, R.color.card_description) +
                "}*{max-width:100%;height:auto;}" +
                "</style></head><body dir='rtl' style='margin:0px;padding:0px;'>" + html + "</body></html>";
        // Using the server base URL lets relative links and image paths in the description resolve
        // against the store server.
        webView.loadDataWithBaseURL(ServerConfig.getBaseUrl(this), html, "text/html", "UTF-8", "");

        // With no images, the app bar is collapsed instead of showing an empty pager.
        if (data.images == null || data.images.size() == 0) {
            AppBarLayout appbar = findViewById(R.id.appbar);
            appbar.setExpanded(false);
        } else {
            initImageViewer();
        }
        // average_rating arrives as a string and is parsed as a float. rating_count is formatted
        // with Locale.US.
        rating.setRating(Float.parseFloat(data.average_rating));
        rating_txt.setText(String.format(Locale.US, getString(R.string.rating_lbl), data.rating_count + ""));

        // Custom fields are parsed only when the meta entry under "joapp_fealds" is a String
        // holding the JSON.
        if (data.product_meta != null && data.product_meta.containsKey("joapp_fealds")
                && data.product_meta.get("joapp_fealds") instanceof String) {
            init_custom_fields();
        }
    }

    /**
     * Handles both the plus button and the other count button, which decrements. The result is
     * clamped to at least 1 and, when stock is managed, to at most stock_quantity. For example, 1
     * minus gives 0, which becomes 1; 3 plus with a stock of 3 gives 4, which becomes 3.
     */
    public void count_product(View view) {

        if (data != null) {
            TextView text_count = (TextView) findViewById(R.id.store_count_product_txt);
            int count = Integer.parseInt(text_count.getText().toString());
            if (view.getId() == R.id.store_count_product_plus) {
                count = count + 1;
            } else
                count--;

            if (count <= 0)
                count = 1;
            if (data.managing_stock && count > data.stock_quantity) {
                count = data.stock_quantity;
            }
            text_count.setText(count + "");
        }
    }

    /**
     * Splits the parsed fields by kind. Each non-empty kind makes its button visible and attaches
     * a popup listing its fields. Text fields are instead inflated as title and text rows.
     */
    void init_custom_fields() {


        List<CustomField> custom_fields = CustomField.jsonToCustomFields(data.product_meta.get("joapp_fealds").toString());
        if (custom_fields == null || custom_fields.size() == 0)
            return;

        View costom_download_btn = findViewById(R.id.btn_custom_field_download);
        View costom_audio_btn = findViewById(R.id.btn_custom_field_audio);
        View costom_video_btn = findViewById(R.id.btn_custom_field_video);
        View costom_image_btn = findViewById(R.id.btn_custom_field_image);
        View costom_webview_btn = findViewById(R.id.btn_custom_field_webview);
        View costom_intentjoapp_btn = findViewById(R.id.btn_custom_field_intentjoapp);
        LinearLayout costom_text = findViewById(R.id.lin_custom_field_text);

        List<CustomField> downloads = CustomField.getDownloads(custom_fields);
        if (!downloads.isEmpty()) {
            Config.setPopupCustom(costom_download_btn, downloads, true);
            costom_download_btn.setVisibility(View.VISIBLE);
        }

        // Kept in a field for play_video, which also relies on the store_show_video button
        // revealed here.
        videos = CustomField.getVideos(custom_fields);
        if (!videos.isEmpty()) {
            Config.setPopupCustom(costom_video_btn, videos, true);
            costom_video_btn.setVisibility(View.VISIBLE);
            findViewById(R.id.store_show_video).setVisibility(View.VISIBLE);
        }
        List<CustomField> audios = CustomField.getAudios(custom_fields);
        if (!audios.isEmpty()) {
            Config.setPopupCustom(costom_audio_btn, audios, true);
            costom_audio_btn.setVisibility(View.VISIBLE);
        }

        List<CustomField> images = CustomField.getImages(custom_fields);
        if (!images.isEmpty()) {
            Config.setPopupCustom(costom_image_btn, images, true);
            costom_image_btn.setVisibility(View.VISIBLE);
        }

        List<CustomField> webviews = CustomField.getWebView(custom_fields);
        if (!webviews.isEmpty()) {
            Config.setPopupCustom(costom_webview_btn, webviews, true);
            costom_webview_btn.setVisibility(View.VISIBLE);
        }

        List<CustomField> intentjoapps = CustomField.getIntentJoApp(custom_fields);
        if (!intentjoapps.isEmpty()) {
            Config.setPopupCustom(costom_intentjoapp_btn, intentjoapps, true);
            costom_intentjoapp_btn.setVisibility(View.VISIBLE);
        }
        List<CustomField> texts = CustomField.getTexts(custom_fields);
        if (!texts.isEmpty()) {

            for (CustomField customField : texts) {
                View v = LayoutInflater.from(this).inflate(R.layout.one_custom_text, null);
                TextView titel = v.findViewById(R.id.one_custom_title);
                TextView text = v.findViewById(R.id.one_custom_text);
                titel.setText(customField.title);
                String str = "";
                // A field's values are each passed through getShortString with a newline argument
                // and appended in order into one text.
                for (String t : customField.value) {
                    str += Config.getShortString(t, 0, "\n", true);
                }
                text.setText(str);
                costom_text.addView(v);
            }

            costom_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single video plays directly, using its first value as the URL. Several videos open the
     * same popup as the video button by calling its click.
     */
    public void play_video(View v) {
        if (videos != null && !videos.isEmpty()) {
            if (videos.size() == 1) {
                CustomField cf = videos.get(0);
                Config.playVideoOnline(this, cf.title, cf.value.get(0));
            } else {
                findViewById(R.id.btn_custom_field_video).callOnClick();
            }
        }
    }

    /**
     * While the video player handles the back action, finish only releases the videos and the
     * activity stays open.
     */
    @Override
    public void finish() {
        if (JCVideoPlayer.backPress())
            JCVideoPlayer.releaseAllVideos();
        else
            super.finish();
    }

    private ViewPager imagePager;

    /**
     * Builds one ImageFragment per image that has a src. Null entries are skipped, but i still
     * counts them, so each fragment index is the position in data.images rather than in AllImages.
     */
    private void initImageViewer() {
        imagePager = (ViewPager) findViewById(R.id.store_oneproduct_imagespager);
        imagePager.setAlwaysDrawnWithCacheEnabled(true);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        List<String> AllImages = new ArrayList<>();
        int i = -1;
        for (final Image img : data.images) {
            i++;
            if (img == null || img.src == null)
                continue;
            AllImages.add(img.src);
            ImageFragment frag = new ImageFragment();
            frag.setImageFragment(img.src, i);
            frag.setOnClickEvent(new SelectDialogEvent<Integer>() {
                @Override
                public void onSelect(Integer index, Dialog dialog) {
                    // Move the clicked image to the front before opening the viewer
                    if (AllImages.size() > 1) {
                        // For example, [a, b, c] with c clicked becomes [c, b, a]. The swap stays
                        // in the list, so later clicks start from the reordered order.
                        int old_index = AllImages.indexOf(img.src);
                        AllImages.set(old_index, AllImages.get(0));
                        AllImages.set(0, img.src);
                    }
                    Config.showImage(StoreOneProductActivity.this, AllImages);
                }
            });
            adapter.addFragment(frag, img);
        }

        imagePager.setAdapter(adapter);
        // The tab dots are wired in a try, so a failure there leaves the pager working without
        // indicators.
        try {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
            tabLayout.setupWithViewPager(imagePager);
        } catch (Exception ex) {

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow follows the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        } else {
            // webView is null until init runs, so before the product loads the press goes straight
            // to the default handling.
            if (webView == null || !webChromeClient.onBackPressed()) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return;
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Destroy errors are ignored. The progress dialog is dismissed so it does not outlive the
        // activity window.
        if (webView != null) {
            try {
                webView.destroy();
                webView = null;
            } catch (Exception ex) {

            }
        }
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * Intent extra key under which callers pass the product id read in onCreate.
     */
    public class IntentKeys {
        public static final String ProductID = "ProductID";
    }

    public void open_browser(View view) {
        Config.OpenURL(this, data.permalink);
    }

    /**
     * Only an OK result whose LOGIN extra equals RESULT_LOGIN_OK reloads the product. Any other
     * login outcome shows the login-or-exit prompt again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    initOnline();
                } else {
                    Login.showLOGINorEXIT(this);
                }
            } else {
                Login.showLOGINorEXIT(this);
            }
        }
    }


    /**
     * Shows the full short description in a confirm dialog, without the 200-character cut used on
     * the page.
     */
    public void show_description(View v) {
        if (data != null)
            Config.showConfirm(data.title, Config.getShortString(data.short_description, -1, "", true), StoreOneProductActivity.this, null);
    }

    /**
     * Builds a physical group from weight and dimensions, followed by the product attributes, and
     * hands it to StoreAttributeActivity through its static Attrs field before starting it. An
     * empty dimension shows a multiplication sign; with unit "cm", width "10" reads "10cm".
     * Nothing opens when the list is empty.
     */
    public void view_details(View v) {
        Intent intent = new Intent(StoreOneProductActivity.this, StoreAttributeActivity.class);
        List<Attribute> at = new ArrayList<>();
        Attribute a1 = new Attribute();
        a1.name = getString(R.string.physical_attr);
        a1.options = new ArrayList<>();
        boolean have_details = false;
        if (data.weight != null) {
            have_details= true;
            a1.options.add(getString(R.string.weight)+" : "+data.weight);
        }
        if (data.dimensions != null) {
            have_details = true;
            String unit = data.dimensions.unit != null ? data.dimensions.unit : "";

            if (data.dimensions.length != null)
                a1.options.add(getString(R.string.length)+" : "+(data.dimensions.length.isEmpty() ? "\u00d7":data.dimensions.length+unit));
            if (data.dimensions.width != null)
                a1.options.add(getString(R.string.width)+" : "+(data.dimensions.width.isEmpty() ? "\u00d7":data.dimensions.width+unit));
            if (data.dimensions.height != null)
                a1.options.add(getString(R.string.height)+" : "+(data.dimensions.height.isEmpty() ? "\u00d7":data.dimensions.height+unit));

        }
        if (have_details)
            at.add(a1);

        at.addAll(Attribute.getAttrebiuts(data.attributes));
        if (at.size() == 0) {
            return;
        }
        StoreAttributeActivity.Attrs = at;
        startActivity(intent);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The zoom helper sees each touch first; when it consumes one, normal dispatch to the
        // views is skipped.
        return imageZoomHelper.onDispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageZoomHelper.addOnZoomListener(onZoomListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Videos are released whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        imageZoomHelper.removeOnZoomListener(onZoomListener);
    }

    /**
     * Out of stock shows a snackbar anchored on the web view. Products without attributes, or
     * whose attributes yield no variations, go straight to the bag. Otherwise a dialog collects
     * the chosen variations into attrs before the product is added with them.
     */
    public void pay(View v) {
        if (data == null)
            return;

        if (!data.in_stock) {
            Config.showSnackbarDefault(this, webView, getString(R.string.product_not_stock));
            return;
        }

        if (data.attributes == null || data.attributes.isEmpty()) {
            startPayWithoutVariation();
        } else {
            List<Attribute.JoAppVariation> atr_variation = Attribute.getJoAppVariations(data.attributes);
            if (!atr_variation.isEmpty()) {
                final Map<String, Pair<String, Integer>> attrs = new HashMap<>();
                select_attrs(0, atr_variation, attrs, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The bag screen opens and this activity finishes only once the bag
                        // reports its change.
                        ShoppingBag.newShoping(data, getCount(), attrs, new ShoppingBag.BagChange() {
                            @Override
                            public void OnBagChanges(List<ShoppingBag.ShoppType> bag) {
                                ShoppingBag.startActivity(StoreOneProductActivity.this);
                                finish();
                            }
                        }, StoreOneProductActivity.this);
                        return false;
                    }
                });
            } else {
                startPayWithoutVariation();
            }

        }
    }

    /**
     * Reads the quantity from the counter text; count_product keeps it a whole number of at least
     * 1.
     */
    public int getCount() {
        TextView txt = findViewById(R.id.store_count_product_txt);
        return Integer.parseInt(txt.getText().toString());
    }

    private void startPayWithoutVariation() {
        // Adds the product with the chosen count and no variation map, then opens the bag and
        // closes this screen.
        ShoppingBag.newShoping(data, getCount(), null, null, this);
        ShoppingBag.startActivity(StoreOneProductActivity.this);
        finish();
    }

    /**
     * Shows the variation dialog. On selection, each variation's chosen pair is stored in results
     * under the variation name, so a repeated name keeps the later choice, and then the callback
     * is invoked.
     */
    public void select_attrs(int index, List<Attribute.JoAppVariation> varis, final Map<String, Pair<String, Integer>> results, final Handler.Callback c) {

        StoreSelectAttrDialog dialog = new StoreSelectAttrDialog(this, R.style.DialogSlideAnim);
        dialog.setVariation(varis);
        dialog.setEvent(new SelectDialogEvent<List<Attribute.JoAppVariation>>() {
            @Override
            public void onSelect(List<Attribute.JoAppVariation> list, Dialog dialog) {
                for (Attribute.JoAppVariation variation : list) {
                    results.put(variation.name, variation.variations.get(variation.Selected));
                }
                c.handleMessage(null);
                super.onSelect(list, dialog);
            }
        });
        dialog.show();
    }

}
