/*
 * When a broadcast arrives, it picks the application's media player class and makes sure the
 * private "files" directory exists. clearFilesDir empties that same directory.
 */
package com.talnemex.libtvmediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.utils.LogTv;

import java.io.File;

public class LibraryInit extends BroadcastReceiver {

    private static final String FILES = "files";
    private static final String TAG = "TvMediaPlayer";

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onReceive(Context context, Intent intent) {
    	LogTv.d(TAG, ">>onReceive");
		// From ICE_CREAM_SANDWICH on, the native player class is preferred. Any Throwable,
		// including linkage errors, falls back to TalneMexMediaPlayer. Below that level no class is
		// set here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				// The cast to the raw Class type is why the unchecked and rawtypes warnings are
				// suppressed on this method.
				ApplicationBase.getInstance().setMediaPlayerClass((Class) TalneMexMediaPlayerNative.class);
			} catch (Throwable e) {
				LogTv.e(this, e);
				ApplicationBase.getInstance().setMediaPlayerClass((Class) TalneMexMediaPlayer.class);
			}
		}
        createPlayerFolder();
        LogTv.d(TAG, "<<onReceive");
    }

    /**
     * Deletes only regular files directly inside the directory; subdirectories and their contents
     * are left in place.
     */
    public static void clearFilesDir() {
        File ff = ApplicationBase.getInstance().getDir(FILES, Context.MODE_PRIVATE);
        if(ff.exists()) {
            for (File file : ff.listFiles()) {
                if(file.isFile()) {
                    file.delete();
                }
            }
        }
    }
    /**
     * Uses the same "files" directory that clearFilesDir empties and logs its absolute path.
     */
    private void createPlayerFolder() {
        File ff = ApplicationBase.getInstance().getDir(FILES, Context.MODE_PRIVATE);
        if(!ff.exists()) ff.mkdir();
        LogTv.d(this, "Player internal folder is " + ff.getAbsolutePath());
    }
}
