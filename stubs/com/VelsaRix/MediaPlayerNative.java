package com.VelsaRix;

import android.content.Context;

import com.talnemex.tv.player.AndroidMediaPlayer;
import com.talnemex.tv.player.TalneMexMediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the native media player library (libMediaPlayerNative), which no registry serves:
 * playback is handed on to the platform player through AndroidMediaPlayer. The library's own
 * parts, track lists, content-protection id and the download storages, are absent: no tracks, no
 * storages, nothing stored.
 */
public class MediaPlayerNative extends AndroidMediaPlayer {

    /** The library loads with a context; this stand-in has nothing to load. */
    public boolean setContext(Context context) {
        return context != null;
    }

    public void setDataSourceAndSelect(String path, int msec, String language, String sourceId) throws IOException {
        if (msec > 0) seekTo(msec);
        setDataSource(path);
    }

    public TalneMexMediaPlayer.PlayerTrackInfo[] getTracks() {
        return new TalneMexMediaPlayer.PlayerTrackInfo[0];
    }

    public void selectPlayerTrack(int index) {
    }

    public void selectLanguage(String language) {
    }

    /** No content-protection system is present. */
    public String getContentAuthoritySystemId(Context context) {
        return null;
    }

    public void prepareAcyncStorage() throws IOException {
        throw new IOException("no storage");
    }

    public void selectStorage(int index) {
    }

    public void saveSourceToStorage(int trackIndex) {
    }

    public void removeStorage(String address) {
    }

    public boolean isExistDownload(String address) {
        return false;
    }

    public TalneMexMediaPlayer.StorageTrackInfo[] getStorageTracks() {
        return new TalneMexMediaPlayer.StorageTrackInfo[0];
    }
}
