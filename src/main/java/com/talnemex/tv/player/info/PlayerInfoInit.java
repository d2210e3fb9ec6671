/*
 * Fetches the player filter JSON from the configured URL, picks the extras that fit this device,
 * stores them and caches them on disk. init reads the URL and submits a download on a
 * single-thread executor. onDownloadComplete parses a 200 response, or else retries and finally
 * falls back to the cache, then to defaults. handleFilters may also overwrite the saved player
 * choice. Once non-null extras are stored the executor is dropped, so no further loads start.
 */
package com.talnemex.tv.player.info;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.ApplicationInitBase;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.ParcelUtil;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.http.OnDataLoadReadyListener;
import com.talnemex.utils.http.tasks.HttpTaskDownloadCompression;
import com.talnemex.utils.json.BundleDeserializer;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;

public class PlayerInfoInit extends ApplicationInitBase<ApplicationBase> implements OnDataLoadReadyListener {

    /**
     * With 5, the fifth failure in a row reads the cache instead of retrying.
     */
    private static final int MAX_LOAD_ATTEMPTS = 5;

    private static final String PREF_KEY_FILTER_HASH = "filter_hash";

    private Bundle mPlayerExtras;

    private String mPlayerInfoUrl;

    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Counts failed responses in a row and is reset only after a 200.
     */
    private int mAttempt = 0;

    /**
     * Returns null and asks for another load while nothing is stored; otherwise returns a new
     * Bundle copied from the stored one, so key changes by callers do not reach it.
     */
    public synchronized Bundle getPlayerExtras() {
        Bundle bundle;

        if(mPlayerExtras == null) {
            scheduleInfoLoad();
            bundle = null;
        }
        else {
            bundle = new Bundle(mPlayerExtras);
        }

        return bundle;
    }

    private synchronized void setPlayerExtras(Bundle extras) {
        mPlayerExtras = extras;
        if(extras != null) {
            // A null executor turns scheduleInfoLoad into a no-op from here on.
            mExecutor = null;
        }
    }

    @Override
    protected void init(ApplicationBase application) {
        mPlayerInfoUrl = application.getString(R.string.player_filters_url);
        scheduleInfoLoad();
    }

    @Override
    public void onDownloadComplete(int statusCode, HttpResponse response, InputStream stream, Bundle extras) {
        LogTv.d(this, "on download complete. code: ", statusCode);

        ApplicationBase app = ApplicationBase.getInstance();

        // Only 200 counts as success; a null from readFilters still goes to handleFilters, which
        // uses PageFilters.DEFAULT.
        if(statusCode == 200) {
            PageFilters page = readFilters(stream);
            handleFilters(page, app);
            mAttempt = 0;
        }
        else {
            downloadError(app);
        }
    }

    private void downloadError(ApplicationBase app) {
        mAttempt++;
        if(mAttempt < MAX_LOAD_ATTEMPTS) {
            try {
                // Blocks the calling thread for 700 ms before the next try.
                Thread.sleep(700);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleInfoLoad();
        }
        else {
            // A cached bundle is stored as it is, without rechecking the saved player; only a
            // missing cache goes through handleFilters with defaults.
            Bundle page = readFromCacheSync(app, mPlayerInfoUrl);
            if(page == null) {
                handleFilters(null, app);
            }
            else {
                setPlayerExtras(page);
            }
        }
    }

    private void handleFilters(PageFilters page, ApplicationBase app) {
        if(page == null) {
            page = PageFilters.DEFAULT;
        }
        Device dev = Device.init();
        Bundle playerExtras = page.getExtrasForDevice(dev);
        // Empty extras from a fitting filter count as no match and get the built-in defaults.
        if(playerExtras == null || playerExtras.isEmpty()) {
            playerExtras = PlInfoUtils.getDefaultExtras();
        }
        setPlayerExtras(playerExtras);

        if(needToSetDefaultPlayer(playerExtras, app)) {
            setDefaultPlayer(playerExtras, app);
        }

        LogTv.d(this, "default player - ", PreferenceUtil.getString(app.getString(R.string.switch_player)));

        // Written even when defaults were used, so a later run whose downloads all fail reads
        // these back.
        saveToCacheSync(app, playerExtras, mPlayerInfoUrl);

    }

    private void scheduleInfoLoad() {
        // Skipped before init sets the URL and after extras are stored.
        if(mPlayerInfoUrl != null && mExecutor != null) {
            LogTv.d(this, "schedule info load. url - ", mPlayerInfoUrl);
            HttpTaskDownloadCompression task = new HttpTaskDownloadCompression(mPlayerInfoUrl, null);
            task.setOnReadyListener(this);
            mExecutor.submit(task);
        }
    }

    private PageFilters readFilters(InputStream stream) {
        Gson gson = initGsonParser();
        PageFilters filters = null;
        try {
            InputStreamReader reader = new InputStreamReader(stream);
            filters = gson.fromJson(reader, PageFilters.class);
        } catch (Exception ex) {
            // Any read or parse error yields null, which is handled like an absent page.
            LogTv.e(this, ex);
        }

        return filters;
    }

    private Gson initGsonParser() {
        GsonBuilder builder = new GsonBuilder();
        // Lets Gson build Bundle-typed fields of the parsed page through BundleDeserializer.
        builder.registerTypeAdapter(Bundle.class, new BundleDeserializer());

        return builder.create();
    }

    private void setDefaultPlayer(Bundle playerInfo, Context ctx) {
        List<String> available = PlInfoUtils.getPlayersAvailable(playerInfo, ctx);
        // Without the available list in the bundle, setExtended runs instead, and neither the
        // player code nor the hash is written.
        if(playerInfo != null && playerInfo.containsKey(PlInfoUtils.KEY_AVAILABLE_PLAYERS)) {
            String defPlayer = PlInfoUtils.getDefaultPlayer(playerInfo, available);
            PlInfoUtils.setPlayerType(defPlayer);
            PreferenceUtil.setString(ctx.getString(R.string.switch_player), defPlayer);
            // Storing the bundle's hash, or 0 when it is absent, lets needToSetDefaultPlayer keep
            // the user's choice on later loads of the same filters.
            PreferenceUtil.setInt(PREF_KEY_FILTER_HASH, playerInfo.getInt(PREF_KEY_FILTER_HASH, 0));
        }
        else {
            setExtended();
        }
    }

    /**
     * True when the saved code is empty or unavailable, or when the stored hash differs from the
     * bundle's. Example: an unset stored hash reads -1 and a bundle without one reads 0, so that
     * pair resets the choice.
     */
    private boolean needToSetDefaultPlayer(Bundle playerInfo, Context ctx) {
        boolean needToSetDefault = true;
        String prefKey = ctx.getString(R.string.switch_player);
        String selectedPlayer = PreferenceUtil.getString(prefKey);
        List<String> available = PlInfoUtils.getPlayersAvailable(playerInfo, ctx);
        LogTv.d(this, "available players : ", available);

        boolean currentIsInValid = PlInfoUtils.checkIfSelectionInvalid(selectedPlayer, available);
        if(!currentIsInValid) {
            int currentFilterHash = PreferenceUtil.getInt(PREF_KEY_FILTER_HASH, -1);
            int newFilterHash = playerInfo.getInt(PREF_KEY_FILTER_HASH, 0);
            needToSetDefault = currentFilterHash != newFilterHash;
        }

        return needToSetDefault;
    }

    private void saveToCacheSync(ApplicationBase app, Bundle page, String url) {
        File ff = getCacheFile(app, url);
        if(ff != null) {
            ParcelUtil.Serialize(ff, page);
        }
    }

    private Bundle readFromCacheSync(ApplicationBase app, String url) {
        File ff = getCacheFile(app, url);

        return (ff == null) ? null : ParcelUtil.Deserialize(ff);
    }

    /**
     * An empty cache name disables both saving and reading.
     */
    private static File getCacheFile(ApplicationBase app, String url) {
        String fileName = ParcelUtil.GetCacheName(url);

        return TextUtils.isEmpty(fileName) ? null : new File(app.getPagesCacheDir(), fileName);
    }

    /**
     * Only a stored type of 0 is moved to 1; other values stay as they are.
     */
    private static void setExtended() {
        int playerType = PlayerUtils.getPlayerType(0);
        if(playerType == 0) {
            PlayerUtils.setPlayerType(1);
        }
    }

}
