package com.talnemex.libtvmediaplayer;

import android.content.Context;
import android.text.TextUtils;

import com.VelsaRix.MediaPlayerNative;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.AndroidMediaPlayer;
import com.talnemex.tv.player.DelayedActionController;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.utils.FileUtil;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class TalneMexMediaPlayerNative extends TalneMexMediaPlayer{
    /**
     * The pending language and source id are used and cleared only on the non-file path of
     * setDataSource.
     */
    private String mLanguage;
    private String mSourceId;
    private String mCASId;

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        boolean res = super.onError(mp, what, extra);
        // For error code -476 the error is reported as handled, whatever the superclass returned,
        // and the player is torn down and rebuilt.
        if(what == -476) {
            res = true;
            // Reset and release failures are only logged, so the player is still recreated.
            try {
                mPlayerImpl.reset();
                mPlayerImpl.release();
            } catch (Exception e) {
                LogTv.e(this, e);
            }
            try {
                recreateMediaPlayer();
                prepareAsync();
            } catch (Exception e) {
                LogTv.e(this, e);
                // -1010: unsupported media error
                if ((mErrorListener == null || !mErrorListener.onError(mPlayerImpl, -1010, 0)) && mCompletionListener != null) {
                    // Completion is signalled only when no error listener took the -1010 report
                    // and a completion listener exists.
                    mCompletionListener.onCompletion(mPlayerImpl);
                }
            }

        }
        return res;
    }

    @Override
    protected IMediaPlayer createNewPlayer(String dataSource) throws IOException, IllegalStateException {
        IMediaPlayer player = null;
        // A null data source is rejected before any player object is created.
        if(dataSource == null) throw new IllegalStateException();
        int playerType = PlayerUtils.getPlayerType();
        LogTv.i(this, "createNewPlayer, type: ", playerType, " dataSource: ", dataSource);
        if (isNativeSelected() && (isHLSSource(dataSource) || isFileSource(dataSource) || isDASHSource(dataSource) || isStorageSource(dataSource))) {
        	player = new MediaPlayerNative();
            player.setOnErrorListener(this);
    	} else {
    		player = new AndroidMediaPlayer();
    	}
    	LogTv.i(this, "Player created - ", player);
    	preparePlayer(player);
    	player.setOnInfoListener(this);
        return player;
    }

    @SuppressWarnings("resource")
    @Override
    protected void setDataSource() throws IOException {
        // The delay controller is created on the first call; later calls only drop its pending
        // tasks.
        if (mVideoSizeChanged == null) {
            mVideoSizeChanged = new DelayedActionController(0, 2, TimeUnit.SECONDS);
        } else {
            mVideoSizeChanged.clearTasks();
        }
    	// Listeners are told about the source and seek before the null checks, so they hear even a
    	// null source.
    	mListeners.onSetDataSource(mDataSource, mSeekTo);
        if(mDataSource == null || mPlayerImpl == null) return;
        String uriScheme = Util.getUriScheme(mDataSource);
        // The file branch hands the player a descriptor from the URI path instead of the URI
        // string.
        if(!TextUtils.isEmpty(uriScheme) && uriScheme.contentEquals("file")) {
            RandomAccessFile raf = null;
            URI uri;
            try {
                uri = new URI(mDataSource);
            } catch (URISyntaxException e) {
                throw new IOException();
            }
            try {
                raf = new RandomAccessFile(uri.getPath(), "r");
                this.mPlayerImpl.setDataSource(raf.getFD());
            } catch (Throwable ex) {
                // Setting raf to null keeps the finally block from closing it a second time.
                if (raf != null) {
                    FileUtil.closeSilent(raf);
                    raf = null;
                }
                (new File(uri)).delete();
                throw new IOException();
            } finally {
                if (raf != null) {
                    FileUtil.closeSilent(raf);
                }
            }
        } else {
            MediaPlayerNative mp = castPlayer();
            if(mp != null) {
                mp.setDataSourceAndSelect(mDataSource, mSeekTo, mLanguage, mSourceId);
            } else {
                // The plain player gets the seek position before its data source.
                this.mPlayerImpl.seekTo(mSeekTo);
                this.mPlayerImpl.setDataSource(mDataSource);
            }
            // Cleared so a later call without new values does not reuse the old seek, language or
            // source id; the file branch leaves them set.
            mSeekTo = -1;
            mLanguage = null;
            mSourceId = null;
        }
    }

    @Override
    public void setDataSourceAndSelect(String path, int msec, String language, String sourceId) throws IllegalStateException, IOException, IllegalArgumentException, SecurityException {
        mDataSource = path;
        mSeekTo = msec;
        mLanguage = language;
        mSourceId = sourceId;
        // Without a player the values wait until setDataSource runs for a later player.
        if(mPlayerImpl != null) setDataSource();
    }

    @Override
    public PlayerTrackInfo[] getTracks() throws IllegalStateException {
        if(mPlayerImpl == null) throw new IllegalStateException();
        PlayerTrackInfo[] res;
        MediaPlayerNative mp = castPlayer();
        if(mp != null) {
            res = mp.getTracks();
        } else {
            // Non-native players report an empty array, never null.
            res = new PlayerTrackInfo[0];
        }
        return res;
    }

    @Override
    public void selectPlayerTrack(int index) throws IllegalStateException {
        if(mPlayerImpl == null) throw new IllegalStateException();
        MediaPlayerNative mp = castPlayer();
        // Selection is silently ignored when the current player is not native.
        if(mp != null) {
            mp.selectPlayerTrack(index);
        }
    }

    @Override
    public void selectLanguage(String language) throws IllegalStateException {
        if(mPlayerImpl == null) throw new IllegalStateException();
        MediaPlayerNative mp = castPlayer();
        if(mp != null) {
            mp.selectLanguage(language);
        }
    }

    @Override
    public String getContentAuthoritySystemId() {
        // With native not selected, the cached value is returned as is and may be null.
        if(isNativeSelected()) {
            if(mCASId != null) return mCASId;
            try {
                // A temporary native player serves only this query and is released in the finally
                // block.
                MediaPlayerNative mplayer = new MediaPlayerNative();
                if(mplayer != null) {
                    Context ctx = ApplicationBase.getInstance();
                    try {
                        mCASId = mplayer.getContentAuthoritySystemId(ctx);
                    }finally {
                        if(mplayer != null) {
                            mplayer.release();
                        }
                    }
                }
            } catch(IllegalStateException ex) {
            }catch(SecurityException ex) {
                // Every failure leaves the id null, so the query is tried again on the next call.
                mCASId = null;
            }catch(Exception ex) {
            }
        }
        return mCASId;
    }

    private boolean isHLSSource(String dataSource) {
        // ".m3u8" may appear anywhere, including a query string, once the scheme is http, https or
        // file.
        return !TextUtils.isEmpty(dataSource) && (dataSource.startsWith("http://") || dataSource.startsWith("https://") || dataSource.startsWith("file://")) && dataSource.contains(".m3u8");
    }

    private boolean isDASHSource(String dataSource) {
        return !TextUtils.isEmpty(dataSource) && (dataSource.startsWith("http://") || dataSource.startsWith("https://") || dataSource.startsWith("file://")) && dataSource.contains(".mpd");
    }

    private boolean isFileSource(String dataSource) {
        // Only local file URIs ending in ".ts" count as file sources.
        return !TextUtils.isEmpty(dataSource) && dataSource.startsWith("file://") && dataSource.endsWith(".ts");
    }

    private boolean isStorageSource(String dataSource) {
        // Needs an exact match of the whole string.
        return !TextUtils.isEmpty(dataSource) && dataSource.equals("http://uri.storage");
    }

    private boolean isNativeSelected() {
        return PlayerUtils.isNativeSelected();
    }

    private MediaPlayerNative castPlayer() {
        MediaPlayerNative res;
        // Null when there is no player or the current one is not a MediaPlayerNative.
        if(mPlayerImpl != null && mPlayerImpl instanceof MediaPlayerNative) {
            res = (MediaPlayerNative) mPlayerImpl;
        }else {
            res = null;
        }
        return res;
    }
}
