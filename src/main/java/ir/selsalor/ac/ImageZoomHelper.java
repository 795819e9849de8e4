package ir.selsalor.ac;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinch-to-zoom for views marked with setViewZoomable. A two-finger gesture over such a view shows
 * a copy of it above the window that follows the fingers' spread and midpoint; when a finger
 * lifts, the copy goes away and the view shows again. The activity hands every touch to
 * onDispatchTouchEvent first and skips its own dispatch while that returns true.
 */
public class ImageZoomHelper {

    public interface OnZoomListener {
        void onImageZoomStarted(View view);

        void onImageZoomEnded(View view);
    }

    private final Activity activity;
    private final List<OnZoomListener> listeners = new ArrayList<>();
    private View zoomedView;
    private ImageView overlay;
    private float startSpan, startX, startY;
    /**
     * True from the end of a zoom until the last finger lifts, so the rest of that gesture is not
     * handed to the views below.
     */
    private boolean swallowGesture;

    public ImageZoomHelper(Activity activity) {
        this.activity = activity;
    }

    public static void setViewZoomable(View view) {
        view.setTag(R.id.zoomable, Boolean.TRUE);
    }

    public void addOnZoomListener(OnZoomListener listener) {
        listeners.add(listener);
    }

    public void removeOnZoomListener(OnZoomListener listener) {
        listeners.remove(listener);
    }

    public boolean onDispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (zoomedView == null) {
            if (swallowGesture) {
                swallowGesture = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
                return true;
            }
            if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
                View view = findZoomable(activity.getWindow().getDecorView(), ev);
                if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    startZoom(view, ev);
                    return true;
                }
            }
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() >= 2) {
            float scale = Math.max(1f, span(ev) / startSpan);
            overlay.setScaleX(scale);
            overlay.setScaleY(scale);
            overlay.setTranslationX(midX(ev) - startX);
            overlay.setTranslationY(midY(ev) - startY);
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            swallowGesture = action == MotionEvent.ACTION_POINTER_UP;
            endZoom();
        }
        return true;
    }

    private void startZoom(View view, MotionEvent ev) {
        // The views below already saw the first finger go down; they are told the gesture is over.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        activity.getWindow().superDispatchTouchEvent(cancel);
        cancel.recycle();

        Bitmap copy = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(copy));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] at = new int[2];
        int[] decorAt = new int[2];
        view.getLocationInWindow(at);
        decor.getLocationInWindow(decorAt);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        params.leftMargin = at[0] - decorAt[0];
        params.topMargin = at[1] - decorAt[1];
        overlay = new ImageView(activity);
        overlay.setImageBitmap(copy);
        decor.addView(overlay, params);

        startSpan = Math.max(1f, span(ev));
        startX = midX(ev);
        startY = midY(ev);
        overlay.setPivotX(startX - at[0]);
        overlay.setPivotY(startY - at[1]);
        zoomedView = view;
        view.setVisibility(View.INVISIBLE);
        for (OnZoomListener l : new ArrayList<>(listeners)) l.onImageZoomStarted(view);
    }

    private void endZoom() {
        View view = zoomedView;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        zoomedView = null;
        view.setVisibility(View.VISIBLE);
        for (OnZoomListener l : new ArrayList<>(listeners)) l.onImageZoomEnded(view);
    }

    /**
     * The topmost shown view marked zoomable whose bounds hold both fingers, or null.
     */
    private static View findZoomable(View view, MotionEvent ev) {
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findZoomable(group.getChildAt(i), ev);
                if (found != null) return found;
            }
        }
        if (view.getTag(R.id.zoomable) == null) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int p = 0; p < 2; p++) {
            float x = ev.getX(p) - at[0], y = ev.getY(p) - at[1];
            if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) return null;
        }
        return view;
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private static float midX(MotionEvent ev) {
        return (ev.getX(0) + ev.getX(1)) / 2;
    }

    private static float midY(MotionEvent ev) {
        return (ev.getY(0) + ev.getY(1)) / 2;
    }
}
