/*
 * Runs as a bound Android service that drives one native player to save media tracks into storage,
 * list stored and available tracks, and show download progress in a foreground notification.
 * Clients get the service through LocalBinder, set a DownloadListener, then call the download
 * methods. Most of these first call createPlayer, which makes this service the player's listener,
 * so player info, prepared, error and completion events are forwarded to the DownloadListener. The
 * notification needs setNotificationTitle, and optionally a content intent, before
 * showNotification; updateNotification then refreshes it and cancelNotification removes it.
 * Unbinding releases the player.
 */
package com.talnemex.libtvmediaplayer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.VelsaRix.MediaPlayerNative;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.utils.LogTv;

import java.io.IOException;

public class TalneMexMediaStorageService extends Service implements IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener
{
    public interface DownloadListener
    {
        void onProgress(int info);
        void onError(int what, int extra);
        void onPrepared();
        void onCompletion();
    }

    public static final int STATE_ERROR = -1;
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ADDED = 1;
    public static final int STATE_IN_PROGRESS = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;

    /**
     * The same ID goes to every startForeground call, so each update replaces the one foreground
     * notification instead of adding another.
     */
    private int NOTIFICATION_ID = 999;
    private String mTitle;
    private String mSubTitle;
    protected final IBinder mBinder = new LocalBinder();
    /**
     * Returned from onUnbind; false tells the system not to call onRebind when clients bind again.
     */
    boolean mAllowRebind = false;
    PendingIntent mNotificationIntent;
    PendingIntent mPauseIntent;
    MediaPlayerNative mPlayer;
    private DownloadListener mDownloadListener = null;
    private NotificationCompat.Builder mNotification;

    /**
     * Handed out by onBind so a client in the same process can call the service's methods
     * directly.
     */
    public class LocalBinder extends Binder
    {
        public TalneMexMediaStorageService getService()
        {
            return TalneMexMediaStorageService.this;
        }
    }
    public TalneMexMediaStorageService()
    {
    }

    public void setDownloadListener(DownloadListener listener)
    {
        mDownloadListener = listener;
    }

    /**
     * Reuses or creates the player, then starts preparing asynchronously. An IOException is
     * logged and reported to the listener through onError.
     */
    public void setDataSourceAndPrepareAcync(String url, String address)
    {
        createPlayer();
        try
        {
            mPlayer.setDataSourceStorage(url, address);
            mPlayer.prepareAcyncStorage();
        }
        catch (IOException e)
        {
            LogTv.e(this, "[TalneMexMediaStorageService] ERROR setDataSourceAndPrepareAsync: " + e.getMessage());
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Selects the storage before saving, so saveSourceToStorage writes track trackIndex into the
     * chosen storage; progress then arrives through onInfo.
     */
    public void startDownload(int storageIndex, int trackIndex)
    {
        createPlayer();
        if(mPlayer != null)
        {
            mPlayer.selectStorage(storageIndex);
            mPlayer.saveSourceToStorage(trackIndex);
        }
    }

    public void resetDownload()
    {
        // Resets the player but keeps it for reuse, then removes the foreground notification.
        reset();
        cancelNotification();
    }

    public void removeDownload(String address)
    {
        // Creating the player first means the call always has a native player to act on;
        // isExistDownload does the same.
        createPlayer();
        mPlayer.removeStorage(address);
    }
    
    public boolean isExistDownload(String address)
    {
    	createPlayer();
    	return mPlayer.isExistDownload(address);
    }

    public void release()
    {
        // Resets before releasing; clearing the field makes the next player call build a new
        // player through createPlayer.
        reset();
        if(mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void reset()
    {
        if(mPlayer != null)
            mPlayer.reset();
    }

    public TalneMexMediaPlayer.StorageTrackInfo[] getStorageTracks()
    {
        createPlayer();
        // Starts from an empty array so callers never get null from this method when no player is
        // present.
        TalneMexMediaPlayer.StorageTrackInfo[] tracks = new TalneMexMediaPlayer.StorageTrackInfo[0];
        if(mPlayer != null)
        {
            tracks = mPlayer.getStorageTracks();
        }
        return tracks;
    }

    public TalneMexMediaPlayer.PlayerTrackInfo[] getTracks()
    {
        createPlayer();
        TalneMexMediaPlayer.PlayerTrackInfo[] tracks = new TalneMexMediaPlayer.PlayerTrackInfo[0];
        if(mPlayer != null)
        {
            tracks = mPlayer.getTracks();
        }
        return tracks;
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate()
    {
        if (ApplicationBase.getInstance().isTestMode())
            Toast.makeText(this, "TalneMexMediaStorageService starting", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public  IBinder  onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Every unbind releases the player, so a client that binds again starts with a fresh one.
        release();
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent)
    {

    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra)
    {
        LogTv.i(this, "[TalneMexMediaStorageService] onInfo: " + what + " extra: " + extra);
        // -4002: storage save progress, extra carries the progress value
        if(what == TalneMexMediaPlayer.MEDIA_INFO_STORAGE_PROGRESS && mDownloadListener != null)
        {
            mDownloadListener.onProgress(extra);
        }
        // Returns true for every info code; only the storage-progress code reaches the listener.
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp)
    {
        LogTv.d(this, "[TalneMexMediaStorageService] onPrepared");
        if(mDownloadListener != null)
        {
            mDownloadListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp)
    {
        LogTv.d(this, "[TalneMexMediaStorageService] onCompletion");
        if(mDownloadListener != null)
        {
            mDownloadListener.onCompletion();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra)
    {
        LogTv.d(this, "[TalneMexMediaStorageService] onError:" + what + " extra:" + extra);
        if(mDownloadListener != null)
        {
            // Also receives the IO error that setDataSourceAndPrepareAcync reports itself when
            // setting the source or preparing fails.
            mDownloadListener.onError(what, extra);
        }
        return false;
    }

    public void setNotificationTitle(String title, String estimate) {
        mTitle = title;
        mSubTitle = estimate;
    }

    public void setNotificationIntent(PendingIntent intent)
    {
        mNotificationIntent = intent;
    }

    public void setPauseIntent(PendingIntent intent)
    {
        mPauseIntent = intent;
    }

    public void showNotification()
    {
        // Needs setNotificationTitle first; with a null or empty title no notification is built,
        // and later updateNotification calls do nothing.
        if(!TextUtils.isEmpty(mTitle))
        {
            createNotification(android.R.drawable.ic_media_pause, "");
        }
    }

    public void updateNotification(int progress, int limit)
    {
        if(mNotification != null)
        {
            String mb = getResources().getString(R.string.mb);
            // Progress and limit are shown in the unit from R.string.mb: progress 30 with limit
            // 120 gives the text "30 <mb> / 120 <mb>" and a bar a quarter full.
            mNotification.setContentText(String.format("%d %s / %d %s", progress, mb, limit, mb));
            mNotification.setProgress(limit, progress, false);
            // Posting again through startForeground with the same ID refreshes the notification
            // already shown.
            startForeground(NOTIFICATION_ID, mNotification.build());
        }
    }

    public void cancelNotification()
    {
        stopForeground(true);
        // Clearing the builder turns further updateNotification calls into no-ops until
        // showNotification runs again.
        mNotification = null;
    }

    private void createNotification(int stateIcon, CharSequence stateText)
    {
        mNotification = new NotificationCompat.Builder(this);
        mNotification.setContentTitle(mTitle)
                .setContentText(mSubTitle)
                .setTicker(mTitle)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(mNotificationIntent);
        // Starts as an indeterminate bar until the first updateNotification supplies real numbers.
        mNotification.setProgress(100, 0, true);
        startForeground(NOTIFICATION_ID, mNotification.build());
    }

    /**
     * Reuses the existing player and sets the application context on it on every call. It
     * registers this service as the info, prepared, error and completion listener only when
     * setContext returns true.
     */
    private void createPlayer()
    {
        if(mPlayer == null)
        {
            mPlayer = new MediaPlayerNative();
        }
        Context ctx = ApplicationBase.getInstance().getApplicationContext();
        if(mPlayer.setContext(ctx))
        {
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnCompletionListener(this);
        }
    }
}
