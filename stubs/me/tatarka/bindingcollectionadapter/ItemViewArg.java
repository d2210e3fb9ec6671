// Stands in for me.tatarka.bindingcollectionadapter 1.x (binding-collection-adapter, not served): one fixed ItemView, or a selector.
package me.tatarka.bindingcollectionadapter;

public final class ItemViewArg<T> {
    private final ItemView itemView;
    private final ItemViewSelector<T> selector;

    private ItemViewArg(ItemView itemView, ItemViewSelector<T> selector) {
        this.itemView = itemView;
        this.selector = selector;
    }

    public static <T> ItemViewArg<T> of(ItemView itemView) {
        return new ItemViewArg<>(itemView, null);
    }

    public static <T> ItemViewArg<T> of(ItemViewSelector<T> selector) {
        return new ItemViewArg<>(new ItemView(), selector);
    }

    /** Fills the shared ItemView for this item and returns it. */
    public ItemView select(int position, T item) {
        if (selector != null) selector.select(itemView, position, item);
        return itemView;
    }
}
