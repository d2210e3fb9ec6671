/*
 * A parcelable back stack of pages, each page a Bundle stored in cache under the id that the
 * subclass's getPageId returns. pageIds holds the ids in navigation order, and size mirrors its
 * length. Adding an id already on the stack cuts the stack back to that entry instead of pushing a
 * duplicate. navigateBack pops the top page and returns the new top.
 */
package com.talnemex.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.talnemex.baselib.parcelables.BaseParcelable;

import java.util.ArrayList;

public abstract class PageBackStack extends BaseParcelable {

    private final Bundle cache;
    private final ArrayList<String> pageIds;
    private int size;

    public PageBackStack() {
        this.cache = new Bundle(16);
        this.pageIds = new ArrayList<String>(16);
        size = 0;
    }

    /**
     * Reads in the same order writeToParcel writes, the bundle and then the id list. size is not
     * parcelled but recomputed from the list.
     */
    protected PageBackStack(Parcel source) {
        this.cache = source.readBundle(getClassLoader());
        this.pageIds = source.createStringArrayList();
        size = pageIds.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeBundle(cache);
        dest.writeStringList(pageIds);
    }

    public boolean isEmpty() {
        return (size <= 0);
    }

    /**
     * The first page is never popped: with one page or none this returns null and leaves the stack
     * as it is.
     */
    public Bundle navigateBack() {
        Bundle previous = null;
        if (size > 1) {
            cache.remove(pageIds.remove(--size));
            previous = cache.getBundle(pageIds.get(size - 1));
        }
        return previous;
    }

    public Bundle getLastPage() {
        return size == 0 ? null : cache.getBundle(pageIds.get(size - 1));
    }

    /**
     * Add page to back stack.
     *
     * @param page page to add.
     */
    public void add(Bundle page) {
        // The bundle is stored first, so a revisited id gets its new contents. For example, with
        // A, B, C on the stack, adding B removes C and leaves A, B, while adding D gives A, B, C,
        // D.
        final String pageId = getPageId(page);
        cache.putBundle(pageId, page);

        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(pageId, pageIds.get(i))) {
                removeFrom(i + 1);
                pageIds.set(i, pageId);
                return;
            }
        }
        pageIds.add(pageId);
        size++;
    }

    /**
     * Remove all items which are after the current one.
     *
     * @param i index
     */
    private void removeFrom(int i) {
        if (i < 0 || i >= size)
            return;

        // Removing from the end keeps the lower indices valid. removeFrom(size) does nothing,
        // which add relies on when the matched page is already on top.
        for (int index = size - 1; index >= i; index--) {
            cache.remove(pageIds.remove(index));
        }

        size = i;
    }

    public int getSize() {
        return size;
    }

    protected abstract String getPageId(Bundle page);
}
