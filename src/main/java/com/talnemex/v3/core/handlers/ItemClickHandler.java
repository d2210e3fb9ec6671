package com.talnemex.v3.core.handlers;

import android.os.Bundle;

/** What a click on an item of one class does; ItemClickHandlers picks it by the item's class. */
public interface ItemClickHandler<T> {
    void onItemClick(T item, Bundle transitionBundle);
}
