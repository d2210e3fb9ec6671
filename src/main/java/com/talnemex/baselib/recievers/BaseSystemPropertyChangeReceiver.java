/*
 * Keeps a thread-safe list of callbacks for broadcast receivers. Subclasses read mCallbacks while
 * holding its lock, and add, remove and clear take the same lock.
 */
package com.talnemex.baselib.recievers;

import android.content.BroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class with changing system property callback listeners
 *
 */
public abstract class BaseSystemPropertyChangeReceiver<TCallback> extends BroadcastReceiver {

    /**
     * Subclasses must iterate inside a synchronized block on this list. Duplicates are allowed,
     * and remove drops only the first equal entry.
     */
    protected final List<TCallback> mCallbacks = Collections.synchronizedList(new ArrayList<TCallback>());

    public void removeAllCallbacks(){
        synchronized (mCallbacks){
            mCallbacks.clear();
        }
    }

    public void addCallback(TCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(TCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }
}
