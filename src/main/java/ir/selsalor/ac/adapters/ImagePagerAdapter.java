package ir.selsalor.ac.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import bejo.woo.Res.ProductModels.Image;

import ir.selsalor.ac.store.ImageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter with one ImageFragment per image. A state adapter is used because a recycled list
 * row builds a new adapter on the same pager, and it must show its own fragments, not old ones.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final List<ImageFragment> mFragments = new ArrayList<>();
    /** Pages now showing each fragment: a looping pager (UltraViewPager) shows one on several pages. */
    private final SparseIntArray mPages = new SparseIntArray();

    public ImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The fragment already carries the image's URL (ImageFragment.setImageFragment); the pages have
     * no titles, so tab dots stay empty.
     */
    public void addFragment(ImageFragment fragment, Image image) {
        mFragments.add(fragment);
    }

    @Override
    public ImageFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mPages.put(position, mPages.get(position) + 1);
        return super.instantiateItem(container, position);
    }

    /** A fragment is removed only when the last page showing it goes. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.put(position, mPages.get(position) - 1);
        if (mPages.get(position) == 0) super.destroyItem(container, position, object);
    }
}
