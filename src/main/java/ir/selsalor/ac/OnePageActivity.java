/*
 * Shows one post fetched by id. onCreate takes the id from the launching intent, replacing it with
 * the "id" query parameter of a VIEW deep link, and then initOnline requests the post through the
 * API with CacheMode.ALWAYS. On success, init inflates the layout, sets up a video-capable
 * WebView, wraps the post HTML in a right-to-left styled page, and fills the title, date, author,
 * thumbnail and custom-field panels. The fields data, webView, progress and Modified, and the two
 * upload callbacks, connect the request, the rendering and the file chooser results handled in
 * onActivityResult. When the caller's modified stamp is newer than the loaded post's, init calls
 * updatePost, which clears the caches and requests the post again.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiTask;
import bejo.config.crypto.ApiUrls;
import bejo.config.ServerConfig;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.CustomField;
import bejo.jsonapi.Post;
import bejo.jsonapi.Res.ResPost;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import com.bumptech.glide.Glide;

import ir.selsalor.ac.webview.VideoEnabledWebChromeClient;
import ir.selsalor.ac.webview.VideoEnabledWebView;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OnePageActivity extends AppCompatActivity {
	/**
	 * Names of the intent extras this activity reads; onCreate reads ID and MODIFIED.
	 */
	public class IntentKeys {
		public static final String
				TYPE = "type",
				ID = "id",
				MODIFIED = "modified"
		;

	}

	/**
	 * Request code used by every file chooser path; onActivityResult matches it to route the
	 * picked file back to the page.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1048;
	/**
	 * The post now shown. It stays null until the first successful load, so the menu handlers
	 * check it before use.
	 */
	Post data;
	VideoEnabledWebView webView;
	private VideoEnabledWebChromeClient webChromeClient;

	private ProgressDialog progress = null;
	/**
	 * -1 means no id was found; init then hides the author, date and comment views, and
	 * onCreateOptionsMenu skips the post menu.
	 */
	private int NewsID = -1;
	/**
	 * The caller's modified stamp, as text. "0" turns off the staleness check in init, and
	 * updatePost sets it back to "0" so that the reload it starts does not trigger another one.
	 */
	private String Modified = "0";

	/**
	 * The pending API request, cancelled in onDestroy if it is still running.
	 */
	ApiTask async = null;

	/**
	 * Single-Uri callback from the openFileChooser variants. onActivityResult answers it before
	 * uploadMessage.
	 */
	private ValueCallback<Uri> mUploadMessage;
	
	/**
	 * Uri-array callback from onShowFileChooser. It is answered only when mUploadMessage is null.
	 */
	public ValueCallback<Uri[]> uploadMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NewsID = Config.getIntentInt(this, IntentKeys.ID);

		progress = Config.getProgressDialog(OnePageActivity.this, R.string.waiting, true, true);
		progress.setCanceledOnTouchOutside(false);
		// Cancelling the wait dialog closes the activity rather than leaving an empty screen while
		// the request runs.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		try {
			Intent receivedIntent = getIntent();
			if (Intent.ACTION_VIEW.equals(receivedIntent.getAction())) {
				String data = receivedIntent.getDataString();
				if (data != null && data.length() >= 5) {
					Uri uri = Uri.parse(data);
					NewsID = Integer.parseInt(uri.getQueryParameter(IntentKeys.ID));
				}
			}
		} catch (Exception e) {
			finish();
		}

		// Defaults to "0" when the caller passes no stamp, which disables the reload check in
		// init.
		Modified = Config.getIntentAndDataString(this, IntentKeys.MODIFIED, "0");
		initOnline();
	}

	@Override
	public void finish() {
		if (JCVideoPlayer.backPress()) {
			JCVideoPlayer.releaseAllVideos();
		} else {
			super.finish();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Called from onCreate, the retry snackbar, a successful login result and updatePost. Each
	 * call replaces async with a new request. Success hands the post to init.
	 */
	private void initOnline() {
		CacheMode mode = CacheMode.ALWAYS;
		async = ApiUrls.getApi(this).GetPost(NewsID, mode, new ApiCallback<ResPost>(OnePageActivity.this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int counter) {
			}

			@Override
			public void onSuccess(ResPost data) {
				OnePageActivity.this.init(data.post);
			}

			@Override
			public void onError(String FuncName, ApiError err) {
				// Two messages follow: the raw error text here, then the retry bar from
				// showLoadError.
				Config.showSnackbarDefault(OnePageActivity.this, getWindow().getDecorView(), err.toString());
				progress.dismiss();
				showLoadError(err);
			}

			@Override
			public void onLogout(String msg) {
				// Setting login_is_optional to false makes onActivityResult act on the login
				// screen's result: re-request after a successful login, otherwise prompt again.
				super.onLogout(msg);
				login_is_optional = false;
				progress.dismiss();
				Login.showLOGINorEXIT(getContext());
			}
		});
	}

	protected void showLoadError(ApiError err) {
		// Picks the message by connectivity: error_load_data when the network is up,
		// connect_network when it is down. The indefinite bar's action calls initOnline again.
		int messageId = JConfig.isNetworkConnected(OnePageActivity.this) ? R.string.error_load_data : R.string.connect_network;
		Config.showSnackbarDefault(OnePageActivity.this, findViewById(android.R.id.content), getResources().getString(messageId), getResources().getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initOnline();
					}
				}
				,null
		);
	}

	/**
	 * Stays true until the server reports a logout; while it is true, login results are ignored.
	 */
	boolean login_is_optional = true;
	@SuppressLint("SetJavaScriptEnabled")
	private void init(final Post post) {
		data = post;
		setContentView(R.layout.activity_one_post);
		if (webView != null) webView.destroy();
		webView = (VideoEnabledWebView) findViewById(R.id.news_webview);


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView title = (TextView) findViewById(R.id.news_title);
		TextView date = (TextView) findViewById(R.id.news_date);
		TextView author = (TextView) findViewById(R.id.news_author);
		View btn_comment = findViewById(R.id.btn_comments);
		View panel_comment = findViewById(R.id.panel_comment);
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

		// The first load reaches here with the dialog still showing; updatePost shows it again
		// before each reload.
		progress.dismiss();
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);


		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setAllowContentAccess(true);
		// General file access is on, but pages loaded from file URLs get no cross-origin or
		// universal access on API 11 and above.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Cached copies are used even when stale; updatePost clears this cache so that a refresh
		// really reaches the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

		// The client is given both layouts, a loading view and the WebView to handle fullscreen
		// video.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

			// Returns true when the event was consumed. If JCVideoPlayer took it, this returns
			// false. Otherwise the superclass handles it first; if it did not and the page is
			// about:blank, the WebView goes back in history or the activity finishes.
			@Override
			public boolean onBackPressed() {
				boolean backPress = false;
				if (JCVideoPlayer.backPress()) {
					backPress = false;
				} else {
					backPress = super.onBackPressed();
					if (!backPress && webView.getUrl().toLowerCase().equals("about:blank")) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}
						backPress = true;
					}
				}
				return backPress;
			}

			// Without storage permission, this requests it with code 100 and keeps no callback, so
			// the page has to open the chooser again once permission is granted.
			protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if (!PermissionsManager.checkPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
					PermissionsManager.setRequestPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE", 100);
				} else {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				}
			}

			@Override
			@SuppressLint("NewApi")
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				boolean is_ok = false;
				if (!PermissionsManager.checkPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
					PermissionsManager.setRequestPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE", 100);
				} else {
					// cancel any pending request before starting a new one
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}

					uploadMessage = filePathCallback;

					Intent intent = null;
					intent = fileChooserParams.createIntent();
					try {
						startActivityForResult(intent, FILECHOOSER_RESULTCODE);
						is_ok = true;
					} catch (ActivityNotFoundException e) {
						uploadMessage = null;
						Config.showToastDefault(OnePageActivity.this, "Cannot Open File Chooser");
					}
				}
				return is_ok;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				if (!PermissionsManager.checkPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
					PermissionsManager.setRequestPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE", 100);
				} else {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				}
			}

			// Single-argument variant with the same permission check and generic picker.
			protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
				if (!PermissionsManager.checkPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
					PermissionsManager.setRequestPermission(OnePageActivity.this, "android.permission.READ_EXTERNAL_STORAGE", 100);
				} else {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				}

			}

		};
		// Entering fullscreen sets the FULLSCREEN and KEEP_SCREEN_ON window flags and dims the
		// system bars on API 14 and above; leaving clears both flags and restores visible system
		// UI.
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {

			@Override
			public void toggledFullscreen(boolean fullscreen) {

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

		// With no known id, only the title and content are shown; the author, date, comment and
		// custom-field areas are hidden.
		if (NewsID == -1) {
			author.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
			author.setVisibility(View.GONE);
			btn_comment.setVisibility(View.GONE);
			panel_comment.setVisibility(View.GONE);
			findViewById(R.id.right_labels).setVisibility(View.GONE);
			findViewById(R.id.lin_custom_field_text).setVisibility(View.GONE);
			findViewById(R.id.lin_custom_field_text_parent).setVisibility(View.GONE);
		}
		title.setText(Config.htmlString(data.title));
		date.setText(data.date);
		author.setText(JA_Config.getAuthorName(post.author));

		String html = data.content;

		// Opens the comments for this post and passes whether commenting is allowed, which is true
		// when comment_status contains "open".
		View.OnClickListener oncliclcomment = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(OnePageActivity.this, CommentActivity.class);
				i.putExtra("id", data.id);
				i.putExtra("allow", data.comment_status.contains("open"));
				startActivity(i);
			}
		};

		btn_comment.setOnClickListener(oncliclcomment);
		panel_comment.setOnClickListener(oncliclcomment);

		// Wraps the post body in a full page that uses the bundled asset font, justified text and
		// right-to-left direction. The background is transparent to match the WebView's, and the
		// text color comes from card_description. The max-width rule keeps images and embeds
		// within the screen width.
		String style = "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"/>" +
				"<style type=\"text/css\">" +
				"@font-face {" +
				"font-family: MyFont;" +
				"src: url(\"file:///android_asset/font/1.ttf\")" +
				"}" +
				"" +
				"body {" +
				"font-family: MyFont;" +
				"font-size: medium;" +
				"text-align: justify;" +
				"min-height:300px;" +
				"background-color:#00000000;" +
				"color:" + Config.getColorHex(OnePageActivity.this, R.color.card_description) + "" +
				"}" +
				"*{max-width:100%;height:auto;}" +
				"</style>" +
				"</head><body dir='rtl' style='margin:0px;padding:0px;'>" +
				html +
				"</body></html>";
		// With the server base URL as the page origin, relative links and images in the post
		// resolve against the site.
		webView.loadDataWithBaseURL(ServerConfig.getBaseUrl(this), style, "text/html", "UTF-8", "");

		ImageView imageView = (ImageView) findViewById(R.id.backdrop);

		// When a large thumbnail URL is present, Glide loads it and a tap opens the image viewer;
		// otherwise the app bar is collapsed.
		final String url = JA_Config.getThumbLarg(data);
		if (url != "") {
			Glide.with(OnePageActivity.this).load(url).centerCrop().into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Config.showImage(OnePageActivity.this, new String[]{url});
				}
			});
		} else {
			((AppBarLayout) findViewById(R.id.appbar)).setExpanded(false);
		}

		// A post with blank content gets a confirm dialog whose action opens the post's web URL
		// instead.
		if (data.content.trim().equals("")) {
			Config.showConfirm(getString(R.string.error), getString(R.string.error_empty_post), this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Config.OpenURL(OnePageActivity.this, data.url);
				}
			});
		}

		init_custom_fields();

		// Example: a loaded post with modified "100" and a caller stamp of "120" gives 100 < 120,
		// so the post is fetched again. Non-numeric stamps throw NumberFormatException, and the
		// exception text is shown in a dialog.
		try {
			// reload the post when the caller knows of a newer version than the cached one
			if (!"".equals(post.modified) && !"0".equals(post.modified) &&
					!"0".equals(Modified) &&
					!Modified.equals(post.modified) &&
					Integer.parseInt(post.modified) < Integer.parseInt(Modified)
					) {
				updatePost();
			}
		} catch (Exception ex) {
			Config.showConfirm("", ex.toString(), OnePageActivity.this, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {

			// A cancelled pick or an empty result gives null, and the page is still answered with
			// it so that its file input is released.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

			if (null == mUploadMessage) {
				if (null == uploadMessage) {
					return;
				}
				if(result == null)
					uploadMessage.onReceiveValue(null);
				else
					uploadMessage.onReceiveValue(new Uri[]{result});
				uploadMessage = null;
				return;
			}

			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		// These results are acted on only after a logout was reported: a successful login re-runs
		// initOnline, and any other result shows the login-or-exit prompt again.
		if (requestCode == LoginActivity.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (intent.hasExtra("LOGIN")) {
					if (intent.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
						if (!login_is_optional)
							initOnline();
					} else {
						if (!login_is_optional)
							Login.showLOGINorEXIT(this);
					}
				} else {
					if (!login_is_optional)
						Login.showLOGINorEXIT(this);
				}
			} else {
				if (!login_is_optional)
					Login.showLOGINorEXIT(this);
			}
		}
	}

	/**
	 * Each custom-field kind with at least one entry gets a popup on its hidden button. The button
	 * and its panel are shown, the panel's count is set, and tapping the panel forwards the click
	 * to the button. Text fields are inflated as title and value rows.
	 */
	private void init_custom_fields() {
		View costom_download_btn = findViewById(R.id.btn_custom_field_download);
		View costom_audio_btn = findViewById(R.id.btn_custom_field_audio);
		View costom_video_btn = findViewById(R.id.btn_custom_field_video);
		View costom_image_btn = findViewById(R.id.btn_custom_field_image);
		View costom_webview_btn = findViewById(R.id.btn_custom_field_webview);
		View costom_intentjoapp_btn = findViewById(R.id.btn_custom_field_intentjoapp);

		View panel_costom_download_btn = findViewById(R.id.panel_download);
		View panel_costom_audio_btn = findViewById(R.id.panel_audio);
		View panel_costom_video_btn = findViewById(R.id.panel_video);
		View panel_costom_image_btn = findViewById(R.id.panel_image);
		View panel_costom_webview_btn = findViewById(R.id.panel_webview);
		View panel_costom_intentjoapp_btn = findViewById(R.id.panel_intent);

		TextView panel_costom_download_count = (TextView) findViewById(R.id.panel_count_download);
		TextView panel_costom_audio_count = (TextView) findViewById(R.id.panel_count_audio);
		TextView panel_costom_video_count = (TextView) findViewById(R.id.panel_count_video);
		TextView panel_costom_image_count = (TextView) findViewById(R.id.panel_count_image);
		TextView panel_costom_webview_count = (TextView) findViewById(R.id.panel_count_webview);
		TextView panel_costom_intent_count = (TextView) findViewById(R.id.panel_count_intent);
		TextView panel_costom_comment_count = (TextView) findViewById(R.id.panel_count_comment);

		// The comment count is set whether or not any custom fields exist.
		panel_costom_comment_count.setText("" + data.comment_count);

		LinearLayout costom_text = (LinearLayout) findViewById(R.id.lin_custom_field_text);

		final List<CustomField> downloads = CustomField.getDownloads(data.custom_fields);
		if (!downloads.isEmpty()) {
			Config.setPopupCustom(costom_download_btn, downloads, true);
			costom_download_btn.setVisibility(View.VISIBLE);
			panel_costom_download_btn.setVisibility(View.VISIBLE);
			panel_costom_download_btn.setOnClickListener(setClick(costom_download_btn));
			panel_costom_download_count.setText("" + downloads.size());
		}
		final List<CustomField> videos = CustomField.getVideos(data.custom_fields);
		if (!videos.isEmpty()) {
			Config.setPopupCustom(costom_video_btn, videos, true);
			costom_video_btn.setVisibility(View.VISIBLE);
			panel_costom_video_btn.setVisibility(View.VISIBLE);
			panel_costom_video_btn.setOnClickListener(setClick(costom_video_btn));
			panel_costom_video_count.setText("" + videos.size());
		}
		final List<CustomField> audios = CustomField.getAudios(data.custom_fields);
		if (!audios.isEmpty()) {
			Config.setPopupCustom(costom_audio_btn, audios, true);
			costom_audio_btn.setVisibility(View.VISIBLE);
			panel_costom_audio_btn.setVisibility(View.VISIBLE);
			panel_costom_audio_btn.setOnClickListener(setClick(costom_audio_btn));
			panel_costom_audio_count.setText("" + audios.size());
		}
		final List<CustomField> images = CustomField.getImages(data.custom_fields);
		if (!images.isEmpty()) {
			Config.setPopupCustom(costom_image_btn, images, true);
			costom_image_btn.setVisibility(View.VISIBLE);
			panel_costom_image_btn.setVisibility(View.VISIBLE);
			panel_costom_image_btn.setOnClickListener(setClick(costom_image_btn));
			panel_costom_image_count.setText("" + images.size());

		}

		final List<CustomField> webviews = CustomField.getWebView(data.custom_fields);
		if (!webviews.isEmpty()) {
			Config.setPopupCustom(costom_webview_btn, webviews, true);
			costom_webview_btn.setVisibility(View.VISIBLE);
			panel_costom_webview_btn.setVisibility(View.VISIBLE);
			panel_costom_webview_btn.setOnClickListener(setClick(costom_webview_btn));
			panel_costom_webview_count.setText("" + webviews.size());

		}
		final List<CustomField> intentjoapps = CustomField.getIntentJoApp(data.custom_fields);
		if (!intentjoapps.isEmpty()) {
			Config.setPopupCustom(costom_intentjoapp_btn, intentjoapps, true);
			costom_intentjoapp_btn.setVisibility(View.VISIBLE);
			panel_costom_intentjoapp_btn.setVisibility(View.VISIBLE);
			panel_costom_intentjoapp_btn.setOnClickListener(setClick(costom_intentjoapp_btn));
			panel_costom_intent_count.setText("" + intentjoapps.size());

		}

		final List<CustomField> texts = CustomField.getTexts(data.custom_fields);
		if (!texts.isEmpty()) {
			for (CustomField text : texts) {
				View v = LayoutInflater.from(this).inflate(R.layout.one_custom_text, null);
				TextView titel = (TextView) v.findViewById(R.id.one_custom_title);
				TextView txt = (TextView) v.findViewById(R.id.one_custom_text);

				titel.setText(text.title);

				// Each value of a text field is run through Config.getShortString and appended in
				// order to one string.
				String txts = "";
				for (String s : text.value) {
					txts += Config.getShortString(s, 0, "\n", true);
				}
				txt.setText(txts);
				costom_text.addView(v);
			}
			costom_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.post_get_author:
				if (data != null && data.author != null) {
					Intent i = new Intent(OnePageActivity.this, IndexActivity.class);
					i.putExtra("value", "" + data.author.id);
					i.putExtra("type", IndexActivity.TypeIndexs.authors_index);
					OnePageActivity.this.startActivity(i);
				}
				return true;
			case R.id.post_share_text:
				if (data != null) {
					String txt = data.title +
							"\n\n" +
							Config.getShortString(data.excerpt, 300, " ...", false) +
							"\n\n" +
							data.url +
							"\n\n" +
							Config.getPackageName(OnePageActivity.this) + "://" + data.type + "?id=" + data.id
							;
					Config.shareTxt(OnePageActivity.this, txt);
				}
				return true;
			case R.id.post_update:
				if (data != null) {
					updatePost();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Resets Modified so that the check in init does not fire again after this reload. It clears
	 * the WebView cache and the API's cached copy of this post, shows the wait dialog and requests
	 * the post again.
	 */
	void updatePost() {
		Modified = 0 + "";
		webView.clearCache(true);
		ApiUrls.getApi(OnePageActivity.this).ClearCashPost(data.id);
		progress.show();
		initOnline();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (NewsID == -1) {
			return super.onCreateOptionsMenu(menu);
		} else {
			getMenuInflater().inflate(R.menu.one_post, menu);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		if (JCVideoPlayer.backPress()) {
			return;
		}
		if (webView != null) {
			if (!webChromeClient.onBackPressed()) {
				if (webView.canGoBack()) {
					webView.goBack();
					return;
				} else {
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			try {

				webView.destroy();
				webView = null;
			} catch (Exception ignored) {
			}
		}
		if (async != null && !async.isCancelled()) {
			async.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Takes a View so that it can serve as a layout onClick handler; it opens the post's web URL.
	 */
	public void open_browser(View v) {
		Config.OpenURL(OnePageActivity.this, data.url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JCVideoPlayer.releaseAllVideos();
	}

	/**
	 * Returns a listener that replays the click on v, so tapping a panel opens the same popup as
	 * its button.
	 */
	public View.OnClickListener setClick(final View v) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				v.callOnClick();
			}
		};

	}
}
