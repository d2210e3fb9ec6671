/*
 * Keeps listeners through weak references and hands a state value to each live one through the
 * subclass's handleListener. Listeners are grouped by hashCode in a SparseArray. Entries whose
 * listener has been garbage-collected are pruned during removal and delivery.
 */
package com.talnemex.utils;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class ReferenceListeners<T, V> {
	private final SparseArray<LinkedList<WeakReference<T>>> mStateListeners = new SparseArray<LinkedList<WeakReference<T>>>();
	
	
	public void addListener(T listener) {
		if (null != listener) {
			final int key = listener.hashCode();
			LinkedList<WeakReference<T>> list = mStateListeners.get(key);
			if (null == list) {
				list = new LinkedList<WeakReference<T>>();
				mStateListeners.append(key, list);
			}
			// Adding the same listener twice stores two entries, and both are notified.
			list.add(new WeakReference<T>(listener));
		}
	}
	
	public void removeListener(T listener) {
		if (null != listener) {
			final int key = listener.hashCode();
			
			final LinkedList<WeakReference<T>> list = mStateListeners.get(key);
			if (null != list) {
				Iterator<WeakReference<T>> it = list.iterator();
				while (it.hasNext()) {
					final WeakReference<T> entry = it.next();
					// Collected entries found during the search are dropped, and only the first
					// equal match is removed.
					if (null == entry.get()) {
						it.remove();
					} else if (listener.equals(entry.get())) {
						it.remove();
						break;
					}
				}
			}
		}
	}
	
	protected abstract void handleListener(T listener, V state);
	public void handleListeners(V state) {
		int size = mStateListeners.size();
		for (int i = 0; i < size; ++i) {
			LinkedList<WeakReference<T>> list = mStateListeners.valueAt(i);
			if (null == list || list.isEmpty()) {
				// Empty buckets are removed here. Decrementing i and size keeps the loop on the
				// entry that shifted into this slot.
				mStateListeners.removeAt(i);
				--i;
				--size;
				continue;
			}
			
			// Iterating over a copy lets stale entries be removed from the real list. It also
			// keeps the loop intact if handleListener changes this bucket.
			Iterator<WeakReference<T>> it = new LinkedList<WeakReference<T>>(list).iterator();
			while (it.hasNext()) {
				final WeakReference<T> entry = it.next();
				final T listener = entry.get();
				if (null == listener) {
					list.remove(entry);
					continue;
				}
				handleListener(listener, state);
			}
		}
	}
	
}
