// Stands in for me.tatarka.bindingcollectionadapter 1.x (binding-collection-adapter, not served): sets a
// ViewPager's adapter from an ItemViewArg and items, reusing the adapter it set before.
package me.tatarka.bindingcollectionadapter;

import android.support.v4.view.ViewPager;

import java.util.List;

import me.tatarka.bindingcollectionadapter.factories.BindingViewPagerAdapterFactory;

public final class BindingCollectionAdapters {

    private BindingCollectionAdapters() {
    }

    @SuppressWarnings("unchecked")
    public static <T> void setAdapter(ViewPager viewPager, ItemViewArg<T> arg, List<T> items,
                                      BindingViewPagerAdapterFactory factory, BindingViewPagerAdapter.PageTitles<T> pageTitles) {
        BindingViewPagerAdapter<T> adapter = (BindingViewPagerAdapter<T>) viewPager.getAdapter();
        if (adapter == null) {
            adapter = factory.create(viewPager, arg);
            viewPager.setAdapter(adapter);
        }
        adapter.setPageTitles(pageTitles);
        adapter.setItems(items);
    }
}
