/*
 * Routes item clicks to handlers keyed by the item's exact runtime class. The default instance
 * registers a handler for TransitionItemWrapper. That handler unwraps the wrapper and dispatches
 * the inner item again, with the wrapper's transition bundle. registerHandler adds or replaces a
 * handler and returns this so calls can be chained.
 */
package com.talnemex.v3.core.handlers;

import android.os.Bundle;

import com.talnemex.v3.items.TransitionItemWrapper;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class ItemClickHandlers {

    private final HashMap<Class<?>, ItemClickHandlerWrapper> mHandlers = new HashMap<>();

    private ItemClickHandlers() {
        mHandlers.put(
                TransitionItemWrapper.class,
                new ItemClickHandlerWrapper<TransitionItemWrapper>((item, bundle) -> onItemClick(item.getItem(), item.getTransitionBundle())
                )
        );
    }

    public static ItemClickHandlers createDefault() {
        return new ItemClickHandlers();
    }

    public void onItemClick(Object item, Bundle transitionBundle) {
        if (item == null)
            return;
        // An exact class match only: a subclass of a registered class finds no handler. Null and
        // unregistered items are dropped silently.
        final ItemClickHandlerWrapper itemHandler = mHandlers.get(item.getClass());
        if (itemHandler != null) {
            itemHandler.onItemClick(item, transitionBundle);
        }
    }

    public <T> ItemClickHandlers registerHandler(Class<? extends T> itemClass, final ItemClickHandler<T> itemHandler) {
        // A second registration for the same class replaces the first, including the default
        // wrapper handler.
        mHandlers.put(itemClass, new ItemClickHandlerWrapper<>(itemHandler));
        return this;
    }

    private static final class ItemClickHandlerWrapper<T> {
        private final ItemClickHandler<T> mItemClickHandler;

        private ItemClickHandlerWrapper(ItemClickHandler<T> itemClickHandler) {
            this.mItemClickHandler = itemClickHandler;
        }

        private void onItemClick(Object item, Bundle transitionBundle) {
            // The cast holds because lookup by item.getClass() reached a wrapper registered for a
            // class assignable to T.
            mItemClickHandler.onItemClick((T) item, transitionBundle);
        }

    }
}
