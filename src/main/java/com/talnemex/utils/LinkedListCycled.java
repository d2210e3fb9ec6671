package com.talnemex.utils;

import java.util.LinkedList;

/**
 * A list whose ends can be rotated: the last item moved to the start or the first to the end.
 */
public class LinkedListCycled<T> extends LinkedList<T> {

    public int getSize() {
        return size();
    }

    /**
     * Items are always kept in their visible order, so there is nothing to re-order.
     */
    public void normalize() {
    }

    public T moveLastToStart() {
        final T item = removeLast();
        addFirst(item);
        return item;
    }

    public T moveFirstToEnd() {
        final T item = removeFirst();
        addLast(item);
        return item;
    }
}
