/*
 * Static helpers shared by the player code. They choose the player type from preferences, wire
 * statistics and logging into new players, and decorate stream URLs with device and app query
 * parameters. They also stop and release players, save playback positions and re-attach a surface
 * callback. The player type, the info flag and playback positions are kept in PreferenceUtil under
 * fixed keys, and the default player type comes from PlInfoUtils when nothing is stored. isNative
 * and isNativeSelected compare against the system player code, so any type above it counts as
 * native.
 */
package com.talnemex.tv.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.info.PlInfoUtils;
import com.talnemex.tv.player.ITalneMexMediaPlayerStatistics;
import com.talnemex.tv.states.MediaPlayerEventsLogger;
import com.talnemex.utils.DeviceIdUtils;
import com.talnemex.utils.Gender;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.Util;

public class PlayerUtils {

    /**
     * Stored in preferences under KEY_PLAYER_TYPE; values above PLAYER_TYPE_ANDROID_SYSTEM are
     * treated as native.
     */
    public static final int PLAYER_TYPE_UNDEFINED = -1;
    public static final int PLAYER_TYPE_ANDROID_SYSTEM = 0;
    // SPB TV Media Player
    public static final int PLAYER_TYPE_NATIVE = 1;

    private static final String KEY_PLAYER_TYPE = "player_type";
    private static final String KEY_PLAYER_INFO = "player_info";

    public static final void onSpbPlayerCreated(TalneMexMediaPlayer player) {
        // The statistics listener is optional; without a statistic manager the player gets none.
        ITalneMexMediaPlayerStatistics stat = ApplicationBase.getInstance().getStatisticManager();
        if (stat != null) {
            player.setMediaPlayerStatisticsListener(stat);
        }
        if (LogTv.isLogEnabled()) {
            // A logger is attached per player, and only when logging is enabled at creation time.
            player.addMediaPlayerEventsListener(new MediaPlayerEventsLogger());
        }
    }

    public static final boolean isNative(IMediaPlayer player) {
        // UNDEFINED (-1) and system (0) give false; 1 or any larger code gives true.
        return player.getPlayerType() > PLAYER_TYPE_ANDROID_SYSTEM;
    }

    public static final boolean isNativeSelected() {
        // Same rule applied to the stored choice, or to the computed default when none is stored.
        return getPlayerType() > PLAYER_TYPE_ANDROID_SYSTEM;
    }

    public static final boolean isHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith("http");
    }

    public static final String configStreamUrl(String streamUrl, Context context) {
        if (TextUtils.isEmpty(streamUrl)) {
            return null;
        }

        try {
            // Parameters are appended after any query the URL already has.
            Uri.Builder builder = Uri.parse(streamUrl).buildUpon();
            Resources res = context.getResources();
            String devId = DeviceIdUtils.getDeviceId();
            builder.appendQueryParameter("pid", res.getString(R.string.config_pid));
            builder.appendQueryParameter("os", res.getString(R.string.config_platform));
            builder.appendQueryParameter("t", DeviceIdUtils.getConnectionType(context));
            builder.appendQueryParameter("did", DeviceIdUtils.getDevice(res.getDisplayMetrics()));
            builder.appendQueryParameter("uid", devId);
            builder.appendQueryParameter("sf", res.getString(R.string.config_storefront));
            builder.appendQueryParameter("start", formatTimeStart(System.currentTimeMillis()));
            // The nanosecond clock written in base 36 gives a short id that differs from call to
            // call.
            builder.appendQueryParameter("uniqueplayid", Long.toString(System.nanoTime(), 36));

            addGenderPrefs(builder, res);
            // The operator parameter is only added when an IMSI is available.
            String operatorId = ApplicationBase.getInstance().getIMSI();
            if (!TextUtils.isEmpty(operatorId)) {
                builder.appendQueryParameter("oid", operatorId);
            }

            // A failure while reading the version leaves out appv and build but keeps every other
            // parameter.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                builder.appendQueryParameter("appv", Util.getVersionName(context));
                builder.appendQueryParameter("build", String.valueOf(info.versionCode));
            } catch (Throwable throwable) {
            }
            streamUrl = builder.build().toString();
        } catch (Exception e) {
            // On any other failure the caller gets back the URL it passed in, without the added
            // parameters.
            LogTv.e("PlayerStreamConfig", e);
        }
        return streamUrl;
    }

    /**
     * Process-wide flag; it stays set until forceDrmPlayer(false) is called.
     */
    private static boolean sForceDrmPlayer;

    /** Whether the stream to play next is protected, so the player must be one that plays DRM streams. */
    public static final void forceDrmPlayer(boolean force) {
        sForceDrmPlayer = force;
    }

    public static final boolean isDrmPlayerForced() {
        return sForceDrmPlayer;
    }

    /** Stops and releases a player; each step may fail on its own. A null player is ignored. */
    public static void release(TalneMexMediaPlayer player) {
        if (player == null) return;
        try {
            // stop is only called on a playing player; each step has its own try, so a failure in
            // one still lets the next step run.
            if (player.isPlaying()) player.stop();
        } catch (Throwable t) {
            LogTv.e("PlayerUtils", t);
        }
        try {
            player.reset();
        } catch (Throwable t) {
            LogTv.e("PlayerUtils", t);
        }
        try {
            player.release();
        } catch (Throwable t) {
            LogTv.e("PlayerUtils", t);
        }
    }

    /** Releases a player that the floating player gave back. */
    public static void releasePlayerInstance(TalneMexMediaPlayer player) {
        release(player);
    }

    /** A stream played from this device's storage (a downloaded file). */
    public static boolean isStorageSource(String url) {
        return url != null && url.startsWith("file:");
    }

    /** Keeps where the watching of a content ended, with its duration, under the content's id. */
    public static void putPlaybackToStorage(String id, int positionMs, int durationMs, boolean isStorage) {
        if (TextUtils.isEmpty(id)) return;
        // For id "42" the keys are playback_position_42 and playback_duration_42; a later call
        // overwrites both.
        PreferenceUtil.setInt("playback_position_" + id, positionMs);
        PreferenceUtil.setInt("playback_duration_" + id, durationMs);
    }

    /** The track that plays is the audio-only one. */
    public static boolean isAudioSelected(PlayerTrackInfo[] tracks) {
        if (tracks == null) return false;
        for (PlayerTrackInfo track : tracks) {
            // All three flags must hold on the same track; a null array or no such track gives
            // false.
            if (track.isVideoTrack() && track.isPlayback() && track.isAudio()) return true;
        }
        return false;
    }

    public static final int getPlayerType() {
        // While no type has been stored, the default is computed again on every call.
        return PreferenceUtil.getInt(KEY_PLAYER_TYPE, getDefaultPlayerCode());
    }

    public static final int getPlayerType(int defaultValue) {
        return PreferenceUtil.getInt(KEY_PLAYER_TYPE, defaultValue);
    }

    public static final void setPlayerType(int type) {
        PreferenceUtil.setInt(KEY_PLAYER_TYPE, type);
    }

    public static final void setPlayerInfo(boolean type) {
        PreferenceUtil.putBool(KEY_PLAYER_INFO, type);
    }

    public static final boolean hasPlayerInfo() {
        return PreferenceUtil.getBool(KEY_PLAYER_INFO, false);
    }

    public static final void setPlayerTypeAndQuality(int playerType, int videoQuality) {
        PreferenceUtil.setInt(KEY_PLAYER_TYPE, playerType);
        // The quality goes under the key videoQuality, next to the player type.
        PreferenceUtil.setInt("videoQuality", videoQuality);
    }

    /**
     * Re-attaches the surface holder callback on the UI thread by hiding and
     * showing the surface view again.
     *
     * @return true if the re-creation was scheduled
     */
    @TargetApi(14)
    public static boolean recreateSurfaceHolder(Activity activity, final SurfaceView surfaceView,
            final SurfaceHolder.Callback callback) {
        // A missing view or a finishing activity gives false and does nothing; true only means the
        // work was posted to the UI thread.
        if (activity != null && !activity.isFinishing() && surfaceView != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SurfaceHolder surfaceHolder = surfaceView.getHolder();
                    surfaceView.setVisibility(View.INVISIBLE);

                    if (callback != null) {
                        // Removing before adding leaves the callback registered exactly once.
                        surfaceHolder.removeCallback(callback);

                        surfaceHolder.addCallback(callback);
                    }

                    surfaceView.setVisibility(View.VISIBLE);

                    System.gc();
                }
            });
            return true;
        }
        return false;
    }

    private static int getDefaultPlayerCode() {
        return PlInfoUtils.getDefaultPlayerCode(PlInfoUtils.getDefaultExtras(), ApplicationBase.getInstance());
    }

    /**
     * Adds the ads list parameter derived from the stored gender preference.
     */
    private static void addGenderPrefs(Uri.Builder builder, Resources res) {
        Gender gender = Gender.parse(PreferenceUtil.getString(res.getString(R.string.preferences_gender), null));
        // Male maps to adslist 1 and female to 2; any other stored value adds no parameter.
        if (gender.isMale()) {
            builder.appendQueryParameter("adslist", "1");
        } else if (gender.isFemale()) {
            builder.appendQueryParameter("adslist", "2");
        }
    }

    private static String formatTimeStart(long nowMillis) {
        Time time = new Time();
        time.set(nowMillis);
        // For UTC+5:30 gmtoff is 19800, giving 330 minutes, written as 05:30; for UTC-5 it is
        // -18000, giving -05:00.
        int t = (int) time.gmtoff; // seconds east of UTC
        int tz = Math.abs(t) / 60;
        // Local time as year-month-dayThour:minute:second, then the sign and the offset; the plus
        // sign is written as %2B, the percent-encoded form of '+'.
        return String.format("%s%s%02d:%02d", time.format("%Y-%m-%dT%H:%M:%S"), (time.gmtoff < 0 ? "-" : "%2B"),
                tz / 60, tz % 60);
    }
}
