package ir.selsalor.ac.webview;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Shows a page's HTML5 full-screen video: the video view goes into videoLayout, which is shown,
 * while nonVideoLayout is hidden, and the callback hears of each switch. Back leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mNonVideoLayout;
    private final ViewGroup mVideoLayout;
    private final View mLoadingView;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreen;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        mNonVideoLayout = nonVideoLayout;
        mVideoLayout = videoLayout;
        mLoadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreen = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mVideoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mVideoView = view;
        mVideoViewCallback = callback;
        mNonVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.setVisibility(View.VISIBLE);
        if (mToggledFullscreen != null) mToggledFullscreen.toggledFullscreen(true);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (mVideoView == null) return;
        mVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.removeView(mVideoView);
        mNonVideoLayout.setVisibility(View.VISIBLE);
        mVideoView = null;
        mVideoViewCallback = null;
        if (mToggledFullscreen != null) mToggledFullscreen.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mLoadingView == null) return super.getVideoLoadingProgressView();
        if (mLoadingView.getParent() != null) ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        return mLoadingView;
    }

    /**
     * Leaves full-screen video if it is showing; true when it did, so the back press is used up.
     */
    public boolean onBackPressed() {
        if (mVideoView == null) return false;
        CustomViewCallback callback = mVideoViewCallback;
        onHideCustomView();
        callback.onCustomViewHidden();
        return true;
    }

    /**
     * File upload from a page's input on old WebViews; pages get no file unless a subclass picks
     * one. Public, since the framework's own (hidden) method of this name is public.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
