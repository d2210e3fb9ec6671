/*
 * Checks on a background AsyncTask whether each given DIAL server supports mAppId. Each result is
 * posted to the Handler's thread, and allServersChecked is called at the end. Starting a new check
 * cancels any running one.
 */
package com.talnemex.libdial.discovering;

import android.os.AsyncTask;
import android.os.Handler;

import com.talnemex.libdial.data.DialServer;
import com.talnemex.libdial.utils.ServerInfoHelper;
import com.talnemex.utils.LogTv;

import java.util.Collection;

public class ServerAvailabilityChecker {
    private final String mAppId;
    /**
     * Created with the object, so it binds to the constructing thread's Looper, and per-server
     * results are delivered there.
     */
    Handler mHandler = new Handler();
    final Callback mCallback;
    AsyncTask<DialServer, Void, Void> mAsyncTask;

    public interface Callback {
        void serverAvailabilityChecked(DialServer server, boolean isAvailable);

        void allServersChecked();
    }

    public ServerAvailabilityChecker(Callback callback, String appId) {
        mCallback = callback;
        mAppId = appId;
    }

    public void checkAvailabilityAsync(Collection<DialServer> servers) {
        stopChecking();
        mAsyncTask = new AsyncTask<DialServer, Void, Void>() {
            @Override
            protected Void doInBackground(DialServer... params) {
                for (final DialServer server : params) {
                    final boolean isAvailable = isServerAvailable(server);
                    LogTv.d(this, "Server availability checked ", server.getFriendlyName(), " ", Boolean.valueOf(isAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.serverAvailabilityChecked(server, isAvailable);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Clearing the field first means stopChecking finds no running task if
                // allServersChecked starts another check.
                mAsyncTask = null;
                mCallback.allServersChecked();
            }
        };
        // An empty collection runs no checks but still ends in allServersChecked.
        mAsyncTask.execute(servers.toArray(new DialServer[servers.size()]));
    }

    final boolean isServerAvailable(DialServer server) {
        return ServerInfoHelper.checkServerApp(server, mAppId);
    }

    /**
     * A cancelled task skips onPostExecute, so allServersChecked is not called for it, while
     * results it already posted still arrive.
     */
    public void stopChecking() {
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }
}
