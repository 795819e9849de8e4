/*
 * Shows one or more images full screen in a swipeable pager with page dots. The URLs come from the
 * IMAGES intent extra, or from a single ACTION_VIEW url when that array is empty. initImageViewer
 * turns each non-empty URL into an ImageFragment on an ImagePagerAdapter. Every touch goes to
 * imageZoomHelper before normal dispatch. The zoom listener is registered only between onResume
 * and onPause.
 */
package ir.selsalor.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import bejo.woo.Res.ProductModels.Image;

import ir.selsalor.ac.adapters.ImagePagerAdapter;
import ir.selsalor.ac.store.ImageFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ImageViewerActivity extends AppCompatActivity  {
    /**
     * Intent extra key under which callers pass the array of image URLs.
     */
    public class IntentKeys {
        public static final String IMAGES="IMAGES";
    }
    private ViewPager imagePager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewr);
        // Created here because dispatchTouchEvent calls the helper for every touch without a null
        // check.
        imageZoomHelper = new ImageZoomHelper(this);

        // Both callbacks are empty; the listener is only added in onResume and removed in onPause.
        onZoomListener = new ImageZoomHelper.OnZoomListener() {
            @Override
            public void onImageZoomStarted(View view) {

            }

            @Override
            public void onImageZoomEnded(View view) {

            }
        };
        IMAGES=Config.getIntentStringArray(this,IntentKeys.IMAGES);
        String url=Config.getIntentPathString(ImageViewerActivity.this, Intent.ACTION_VIEW, "url");
        // When no IMAGES extra was given but an ACTION_VIEW url is present, that single url
        // becomes the list.
        if(IMAGES.length==0 && !url.isEmpty())
        {
            IMAGES=new String[]{ url };
        }

        initImageViewer();
    }

    String[] IMAGES=null;
    private void initImageViewer() {
        // With nothing to show, a toast is displayed and the activity finishes before any view is
        // looked up.
        if(IMAGES==null || IMAGES.length==0) {
            Config.showToastDefault(ImageViewerActivity.this, getString(R.string.empty_data));
            ImageViewerActivity.this.finish();
            return;
        }
        TabLayout tabLayout=(TabLayout)findViewById(R.id.tabDots);
        // A single image needs no page dots, so the tab strip is hidden.
        if(IMAGES.length==1) tabLayout.setVisibility(View.GONE);
        imagePager = (ViewPager) findViewById(R.id.imageviewr_imagespager) ;
        imagePager.setAlwaysDrawnWithCacheEnabled(true);
        final ImagePagerAdapter myPagerAdapter = new ImagePagerAdapter( getSupportFragmentManager() );
        // i counts only added fragments, so positions stay consecutive: ["a", "", "b"] gives
        // fragments 0 and 1.
        int i=0;

        for (String img:IMAGES) {
            if(img==null || img.isEmpty() )continue;

            Image IMG=new Image();
            IMG.src=img;
            ImageFragment imgf=new ImageFragment();
            imgf.setImageFragment(img,i);
            myPagerAdapter.addFragment(imgf,IMG);
            i++;
        }
        imagePager.setAdapter( myPagerAdapter );

        // Any exception from linking the dots to the pager is swallowed, leaving the pager usable
        // without them.
        try {
            tabLayout.setupWithViewPager(imagePager);
        }catch (Exception e){}
    }



    ImageZoomHelper.OnZoomListener onZoomListener;
    ImageZoomHelper imageZoomHelper;

    /**
     * Dispatch all touch events to image zoom helper, prior to calling super.*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the zoom helper consumes the event, true is returned and super is never called;
        // otherwise normal dispatch decides the result.
        if (!imageZoomHelper.onDispatchTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // set the zoom listener on the image zoom helper
        imageZoomHelper.addOnZoomListener(onZoomListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageZoomHelper.removeOnZoomListener(onZoomListener);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
