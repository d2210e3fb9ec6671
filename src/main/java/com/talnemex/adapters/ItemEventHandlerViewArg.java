package com.talnemex.adapters;

/**
 * What an adapter binds into each item besides the model: one handler for every item, or a selector that picks
 * one per item.
 */
public class ItemEventHandlerViewArg<T> {
    /** Leaves the handler as it is: one fixed handler, or none. */
    @SuppressWarnings("rawtypes")
    public static final ItemEventHandlerSelector EMPTY_SELECTOR = new ItemEventHandlerSelector() {
        @Override
        public void select(ItemEventHandler itemEventHandler, int position, Object item) {
        }
    };

    public final ItemEventHandlerSelector<T> selector;
    public final ItemEventHandler itemHandler;

    private ItemEventHandlerViewArg(ItemEventHandlerSelector<T> selector, ItemEventHandler itemHandler) {
        this.selector = selector;
        this.itemHandler = itemHandler;
    }

    @SuppressWarnings("unchecked")
    public static <T> ItemEventHandlerViewArg<T> of(ItemEventHandler itemHandler) {
        return new ItemEventHandlerViewArg<T>(EMPTY_SELECTOR, itemHandler);
    }

    public static <T> ItemEventHandlerViewArg<T> of(ItemEventHandlerSelector<T> selector) {
        return new ItemEventHandlerViewArg<T>(selector, new ItemEventHandler());
    }
}
