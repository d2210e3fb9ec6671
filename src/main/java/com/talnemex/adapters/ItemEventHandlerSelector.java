package com.talnemex.adapters;

/**
 * Chooses, for each bound item, the event handler and the binding variable it is set to.
 */
public interface ItemEventHandlerSelector<T> {
    void select(ItemEventHandler itemEventHandler, int position, T item);
}
