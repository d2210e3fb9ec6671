/*
 * Pager adapter that gives every page the same width fraction. Before each page is bound, it asks
 * a selector to fill the handler for that item, then sets that handler on the page's binding.
 */
package com.talnemex.adapters;

import android.databinding.ViewDataBinding;

import me.tatarka.bindingcollectionadapter.BindingViewPagerAdapter;
import me.tatarka.bindingcollectionadapter.ItemViewArg;

public class BindPagerAdapter<T> extends BindingViewPagerAdapter<T> {

    /**
     * Fraction of the pager width taken by every page; 1.0f fills the pager.
     */
    private final float mPageWidth;
    private ItemEventHandlerSelector<T> mEventHandlerSelector = ItemEventHandlerViewArg.EMPTY_SELECTOR;
    private ItemEventHandler mEventHandler = new ItemEventHandler();

    public BindPagerAdapter(final ItemViewArg<T> arg) {
        this(arg, 1.0f);
    }

    public BindPagerAdapter(final ItemViewArg<T> arg, float pageWidth) {
        super(arg);
        mPageWidth = pageWidth;
    }

    @Override
    public float getPageWidth(int position) {
        return mPageWidth;
    }

    @Override
    public void onBindBinding(ViewDataBinding binding, int bindingVariable, int layoutRes, int position, T item) {
        // One mEventHandler instance is refilled for each item. The variable is set before the
        // item binding, and a variable of BINDING_VARIABLE_NONE skips the set.
        mEventHandlerSelector.select(mEventHandler, position, item);
        if (mEventHandler.mBindingVariable != ItemEventHandler.BINDING_VARIABLE_NONE){
            binding.setVariable(mEventHandler.mBindingVariable, mEventHandler.mHandler);
        }
        super.onBindBinding(binding, bindingVariable, layoutRes, position, item);
    }

    public void setEventHandlerSelector(ItemEventHandlerViewArg<T> eventHandlerSelector) {
        mEventHandlerSelector = eventHandlerSelector.selector;
        mEventHandler = eventHandlerSelector.itemHandler;
    }
}
