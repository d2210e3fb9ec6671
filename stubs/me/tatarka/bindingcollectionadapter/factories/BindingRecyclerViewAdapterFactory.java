// Stands in for me.tatarka.bindingcollectionadapter 1.x (binding-collection-adapter, not served): makes the RecyclerView adapter.
package me.tatarka.bindingcollectionadapter.factories;

import android.support.v7.widget.RecyclerView;

import me.tatarka.bindingcollectionadapter.BindingRecyclerViewAdapter;
import me.tatarka.bindingcollectionadapter.ItemViewArg;

public interface BindingRecyclerViewAdapterFactory {
    <T> BindingRecyclerViewAdapter<T> create(RecyclerView recyclerView, ItemViewArg<T> arg);
}
