/*
 * Handles media mount and unmount broadcasts by refreshing the cached storage list from FileUtil.
 * It then tells every registered callback the intent's data string and whether the medium is now
 * mounted. getStorages fills the cache lazily if no broadcast has arrived yet.
 */
package com.talnemex.baselib.recievers;

import android.content.Context;
import android.content.Intent;

import com.talnemex.utils.FileUtil;

import java.util.List;

public class StorageStatusChangeReceiver extends BaseSystemPropertyChangeReceiver<StorageStatusChangeReceiver.StorageCallback> {

    private List<String> mStorages;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            // The list is refreshed for any non-null action, including actions other than the two
            // handled below.
            mStorages = FileUtil.getStorageList(true);
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                notifyAllCallbacks(intent.getDataString(), false);
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                notifyAllCallbacks(intent.getDataString(), true);
            }
        }
    }

    /**
     * Iterates under the list lock, so callbacks added or removed from other threads wait until
     * every callback has run.
     */
    protected void notifyAllCallbacks(String mountedPath, boolean isMount) {
        synchronized (mCallbacks) {
            for (StorageCallback callback : mCallbacks) {
                callback.onMediaMountStatusChanged(mountedPath, isMount);
            }
        }
    }

    public List<String> getStorages() {
        if (mStorages == null) {
            mStorages = FileUtil.getStorageList(true);
        }
        return mStorages;
    }

    public interface StorageCallback {

        void onMediaMountStatusChanged(String storage, boolean isMounted);

    }
}
