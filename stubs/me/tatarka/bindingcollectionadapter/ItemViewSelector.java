// Stands in for me.tatarka.bindingcollectionadapter 1.x (binding-collection-adapter, not served): picks the ItemView for an item.
package me.tatarka.bindingcollectionadapter;

public interface ItemViewSelector<T> {
    void select(ItemView itemView, int position, T item);

    int viewTypeCount();
}
