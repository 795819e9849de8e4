/*
 * Displays one zoomable image loaded from a URL, with a progress view that is hidden once loading
 * either succeeds or fails. The caller sets the URL, the index, an optional layout and an optional
 * click event before the view is created, because onCreateView reads them at once. A tap then
 * reports the stored index through the event's onSelect.
 */
package ir.selsalor.ac.store;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.selsalor.ac.ImageZoomHelper;
import ir.selsalor.ac.R;
import ir.selsalor.ac.adapters.SelectDialogEvent;

public class ImageFragment extends Fragment {
    /**
     * Empty until setImageFragment is called; loading uses whatever value this holds when the view
     * is created.
     */
    public String URL = "";
    View rootView;
    private View progress;
    private ImageView image_view;
    private int INDEX;
    /**
     * Raw type. When set, a tap reports INDEX through onSelect with a null dialog, so handlers
     * must not use the dialog argument.
     */
    private SelectDialogEvent event;
    private int LayOut = R.layout.image_fragment;

    public void setOnClickEvent(final SelectDialogEvent event) {
        this.event = event;
    }

    public void setLayout(int Layout) {
        LayOut = Layout;
    }

    public void setImageFragment(String URL, int index) {
        this.URL = URL;
        INDEX = index;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayOut, container, false);
        // The progress indicator is found by the fab id; it must exist in any layout passed to
        // setLayout, as must image_view.
        progress = rootView.findViewById(R.id.fab);

        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setNestedScrollingEnabled(true);
        }

        getData();

        return rootView;
    }

    private void getData() {

        image_view = (ImageView) rootView.findViewById(R.id.image_view);

        ImageZoomHelper.setViewZoomable(image_view);

        // Gives the view a height of at least 400 pixels while the image is still loading.
        image_view.setMinimumHeight(400);

        if (event != null) {
            image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    event.onSelect(INDEX, null);
                }
            });
        }


        RequestListener<String, Bitmap> requestListener = new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(final Exception exception, final String model, final Target<Bitmap> target, final boolean isFirstResource) {
                // On failure the indicator is hidden too. Returning false lets Glide still apply its
                // default error handling.
                progress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap resource, final String model, final Target<Bitmap> target, final boolean isFromMemoryCache,
                                           final boolean isFirstResource) {
                // Returning false lets Glide set the bitmap on the view itself.
                progress.setVisibility(View.GONE);
                return false;
            }
        };

        // The placeholder is set directly and is replaced when Glide delivers the bitmap.
        image_view.setImageResource(R.drawable.ic_image);
        Glide.with(getContext())
                .load(URL)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .fitCenter()
                .listener(requestListener)
                .into(image_view);


    }


}
