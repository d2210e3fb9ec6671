/*
 * Factory that the binding library calls to create each pager adapter, passing its page width on;
 * the default is a full-width page.
 */
package com.talnemex.adapters;

import android.support.v4.view.ViewPager;

import me.tatarka.bindingcollectionadapter.BindingViewPagerAdapter;
import me.tatarka.bindingcollectionadapter.ItemViewArg;
import me.tatarka.bindingcollectionadapter.factories.BindingViewPagerAdapterFactory;

public class BindPagerAdapterFactory implements BindingViewPagerAdapterFactory{

    private final float mPageWidth;

    public BindPagerAdapterFactory() {
        mPageWidth = 1.0f;
    }

    public BindPagerAdapterFactory(float pageWidth){
        mPageWidth = pageWidth;
    }

    @Override
    public <T> BindingViewPagerAdapter<T> create(final ViewPager pager, final ItemViewArg<T> itemViewArg) {
        // Each pager gets a new adapter sharing this factory's width.
        return new BindPagerAdapter<>(itemViewArg, mPageWidth);
    }
}
