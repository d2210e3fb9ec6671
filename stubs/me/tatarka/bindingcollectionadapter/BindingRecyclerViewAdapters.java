// Stands in for me.tatarka.bindingcollectionadapter 1.x (binding-collection-adapter, not served): sets a
// RecyclerView's adapter from an ItemViewArg and items, reusing the adapter it set before.
package me.tatarka.bindingcollectionadapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import me.tatarka.bindingcollectionadapter.factories.BindingRecyclerViewAdapterFactory;

public final class BindingRecyclerViewAdapters {

    private BindingRecyclerViewAdapters() {
    }

    @SuppressWarnings("unchecked")
    public static <T> void setAdapter(RecyclerView recyclerView, ItemViewArg<T> arg, List<T> items,
                                      BindingRecyclerViewAdapterFactory factory, ItemIds<T> itemIds) {
        BindingRecyclerViewAdapter<T> adapter = (BindingRecyclerViewAdapter<T>) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = factory.create(recyclerView, arg);
            recyclerView.setAdapter(adapter);
        }
        adapter.setItems(items);
    }

    /** Stable ids for the items (the callers pass none). */
    public interface ItemIds<T> {
        long getItemId(int position, T item);
    }
}
