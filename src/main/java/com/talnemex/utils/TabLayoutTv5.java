/*
 * Adds two behaviours to the Material tab strip: tab labels use the font path set in Calligraphy's
 * global config, and a pager connected through setupWithViewPager gets an extra page listener. The
 * font is loaded once in the constructor and applied to each tab's views right after the tab is
 * added. The extra listener records scroll-state transitions and moves the tab indicator only when
 * the pager settles straight from idle.
 */
package com.talnemex.utils;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TabLayoutTv5 extends TabLayout {

    /**
     * Null when no global font path is set, which turns useTypefaceOnTab into a no-op.
     */
    private Typeface mTypeface;
    private ViewPager mPagerTv5;
    private TabLayoutOnPageChangeListenerTv5 mPageChangeListenerTv5;

    public TabLayoutTv5(Context context) {
        this(context, null);
    }

    public TabLayoutTv5(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayoutTv5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final String fontPath = CalligraphyConfig.get().getFontPath();
        if (!TextUtils.isEmpty(fontPath)) {
            mTypeface = TypefaceUtils.load(context.getAssets(), fontPath);
        }
    }

    private void useTypefaceOnTab(Tab tab) {
        if (mTypeface != null) {
            // Relies on the first child being the container of tab views, with each tab view at
            // the index equal to the tab's position.
            final ViewGroup tabsContainer = (ViewGroup) getChildAt(0);
            final ViewGroup tabView = (ViewGroup) tabsContainer.getChildAt(tab.getPosition());
            final int tabViewChildCount = tabView.getChildCount();

            for (int i = 0; i < tabViewChildCount; i++) {
                final View tabViewChild = tabView.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(mTypeface, Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public void addTab(@NonNull Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        useTypefaceOnTab(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        useTypefaceOnTab(tab);
    }

    @Override
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        // Removes the listener attached by an earlier call, so switching pagers never leaves a
        // stale listener on the old one.
        if (mPagerTv5 != null && mPageChangeListenerTv5 != null) {
            mPagerTv5.removeOnPageChangeListener(mPageChangeListenerTv5);
        }
        super.setupWithViewPager(viewPager);
        // Added alongside whatever the base class attaches during setup.
        mPageChangeListenerTv5 = new TabLayoutOnPageChangeListenerTv5(this);
        mPagerTv5 = viewPager;
        viewPager.addOnPageChangeListener(mPageChangeListenerTv5);
    }



    public static class TabLayoutOnPageChangeListenerTv5 extends TabLayout.TabLayoutOnPageChangeListener {
        /**
         * Weak so a listener held by the pager does not keep the tab layout alive.
         */
        private final WeakReference<TabLayout> mTabLayoutRef;
        private int mPreviousScrollState;
        private int mScrollState;

        public TabLayoutOnPageChangeListenerTv5(TabLayout tabLayout) {
            super(tabLayout);
            mTabLayoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            // Keeps the state before the latest change so onPageScrolled can tell how the pager
            // reached its current state.
            mPreviousScrollState = mScrollState;
            mScrollState = state;
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            final TabLayout tabLayout = mTabLayoutRef.get();
            if (tabLayout != null) {
                // Follow the pager only when it settles straight from idle (page changed without a drag)
                boolean updateText = mScrollState == ViewPager.SCROLL_STATE_SETTLING
                        && mPreviousScrollState == ViewPager.SCROLL_STATE_IDLE;
                if (updateText) {
                    // Passing true also updates the selected tab text while the indicator moves.
                    tabLayout.setScrollPosition(position, positionOffset, updateText);
                }
            }
        }
    }
}
