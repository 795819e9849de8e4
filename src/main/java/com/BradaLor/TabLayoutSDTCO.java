/*
 * A TabLayout that restyles each tab's label as the tab is added: every addTab overload first lets
 * TabLayout add the tab and then calls updateFont, so the tab's view already exists when it is
 * looked up by position. updateFont reaches into the layout's child views to find the label's
 * TextView. It forces that label onto one line, trims overflow at the start, pads it with a space
 * on each side and applies a typeface loaded from the app's assets. All the other overrides only
 * forward to TabLayout and add no behaviour.
 */
package com.BradaLor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabLayoutSDTCO extends TabLayout {
    public TabLayoutSDTCO(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabLayoutSDTCO(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutSDTCO(Context context) {
        super(context);
    }

    /**
     * The four addTab overloads share one rule: super.addTab must run before updateFont, because
     * updateFont finds the tab's view by tab.getPosition(), and that view only exists once the tab
     * has been added.
     */
    @Override
    public void addTab(@NonNull Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        updateFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        updateFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position) {
        super.addTab(tab, position);
        updateFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab) {
        super.addTab(tab);
        updateFont(tab);
    }

    /**
     * From here to setupWithViewPager each override only forwards to TabLayout. Tabs created
     * through setupWithViewPager or setTabsFromPagerAdapter get the custom label only where
     * TabLayout routes them through the addTab overloads above.
     */
    @Override
    public int getSelectedTabPosition() {
        return super.getSelectedTabPosition();
    }

    @Nullable
    @Override
    public Tab getTabAt(int index) {
        return super.getTabAt(index);
    }

    @Override
    public int getTabCount() {
        return super.getTabCount();
    }

    @Override
    public int getTabGravity() {
        return super.getTabGravity();
    }

    @Override
    public int getTabMode() {
        return super.getTabMode();
    }

    @Nullable
    @Override
    public ColorStateList getTabTextColors() {
        return super.getTabTextColors();
    }

    @NonNull
    @Override
    public Tab newTab() {
        return super.newTab();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void removeAllTabs() {
        super.removeAllTabs();
    }

    @Override
    public void removeTab(Tab tab) {
        super.removeTab(tab);
    }

    @Override
    public void removeTabAt(int position) {
        super.removeTabAt(position);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        super.setOnTabSelectedListener(onTabSelectedListener);
    }

    @Override
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        super.setScrollPosition(position, positionOffset, updateSelectedText);
    }

    @Override
    public void setSelectedTabIndicatorColor(@ColorInt int color) {
        super.setSelectedTabIndicatorColor(color);
    }

    @Override
    public void setSelectedTabIndicatorHeight(int height) {
        super.setSelectedTabIndicatorHeight(height);
    }

    @Override
    public void setTabGravity(int gravity) {
        super.setTabGravity(gravity);
    }

    @Override
    public void setTabMode(int mode) {
        super.setTabMode(mode);
    }

    @Override
    public void setTabTextColors(@Nullable ColorStateList textColor) {
        super.setTabTextColors(textColor);
    }

    @Override
    public void setTabTextColors(int normalColor, int selectedColor) {
        super.setTabTextColors(normalColor, selectedColor);
    }

    @Override
    public void setTabsFromPagerAdapter(@NonNull PagerAdapter pagerAdapter) {
        super.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
    }


    /**
     * Restyles the label of one tab that has already been added. It relies on the view layout:
     * child 0 of this layout holds the tab views in position order, and child 1 of a tab's view is
     * its TextView. If that layout differs, the casts or lookups fail at runtime.
     */
    void updateFont(Tab tab) {
        // The typeface is created from the asset file on every call, so a layout with five tabs
        // loads the asset five times.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/1.ttf");

        ViewGroup mainView = (ViewGroup) getChildAt(0); //parent of tabs
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition()); //view of this tab
        TextView txt = (TextView) tabView.getChildAt(1); //Fetching the TextView

        txt.setSingleLine(true);
        // Overflowing text is cut from the start, so the end of a long title stays visible.
        txt.setEllipsize(TextUtils.TruncateAt.START);
        // Pads the current text with one space on each side, so a tab titled "Home" shows " Home
        // ".
        txt.setText(" " + txt.getText() + " ");

        //Apply the custom font
        txt.setTypeface(tf);
    }
}
