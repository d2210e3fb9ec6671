/*
 * Runs channel synchronization as a Runnable on a host executor and publishes its progress as a
 * state code, which a content provider exposes as a one-row cursor. The static proceed(Context)
 * sends an update to SYNC_URI. The instance proceed() submits run() unless sync is done or already
 * queued. run() first leaves the idle phase: it either loads saved channels or applies the presync
 * package bundled in assets. Then, once the EULA is accepted and a sync url is configured, it
 * downloads authorization info, fetches and applies the sync zip, reloads casts, saves channels
 * and checks remote settings. setState notifies SYNC_URI observers on each change, and State.query
 * and queryMessage read the code and message back.
 */
package com.norvolin.tvlib.generic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Log;

import com.norvolin.tvlib.app.activity.EulaActivity;
import com.talnemex.app.shared.IOHelper;
import com.norvolin.tvlib.parsers.IndexParser;
import com.norvolin.tvlib.parsers.SettingsParser;
import com.norvolin.tvlib.sync.AuthorizationInfo;
import com.norvolin.tvlib.sync.SyncItem;
import com.norvolin.tvlib.sync.SyncUtil;
import com.norvolin.tvlib.utils.AssetUtil;
import com.norvolin.tvlib.utils.FileDownloadUtil;
import com.norvolin.tvlib.utils.FileUtil;
import com.norvolin.tvlib.utils.TvException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.SAXException;

/* Sync2 downloads and applies the sync package: files listed in its index
 * are added or deleted, the channels xml is handed to the ChannelProvider.
 * The work is done on the host executor.
 * 
 * Sync mechanism can be in several phases.
 * PHASE_IDLE is not synced, on the first run channels are loaded
 *      (or the presync package from assets is applied), then it switches to PHASE_RUNNING
 * PHASE_RUNNING, sync waits for the EULA to be accepted or is in progress
 * PHASE_DONE sync has finished
 */

public class Sync2 implements Runnable {
    /**
     * Action of the broadcast that doCheckSettings sends when the settings report an auto-update
     * url; the url travels in the AUTOUPDATE_URL_EXTRA extra.
     */
    public static final String AUTOUPDATE_RECEIVED = "autoupdate_received";
    public static final String AUTOUPDATE_URL_EXTRA = "AUTOUPDATE_URL_EXTRA"; 
    /**
     * Codes reported in the state column; negative values are failures (IO_ERROR after a failed
     * first sync, NO_CHANNELS after the channel provider raised an xml message), and IDLE means
     * there is nothing to report.
     */
    public abstract static class State {
        public static final int IO_ERROR = -1;
        public static final int IDLE = 0;
        public static final int PRESYNC = 1;
        public static final int AUTHORIZATION = 2;
        public static final int SYNC = 3;
        public static final int NO_CHANNELS = -2;
        
        /**
         * Reads column 0 of the first row; a null or empty cursor yields IDLE, which matches
         * queryState() returning null while the state is IDLE.
         */
        static public int query(Context context) {
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(TvProvider2.SYNC_URI, null, null, null, null);
            int ret = IDLE;
            if (c != null) {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
                c.close();
            }
            return ret;
        }
        /**
         * Same query but reads column 1, the message stored alongside NO_CHANNELS; it is null when
         * there is no row.
         */
        static public String queryMessage(Context context) {
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(TvProvider2.SYNC_URI, null, null, null, null);
            String ret = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    ret = c.getString(1);
                }
                c.close();
            }
            return ret;
        }

    }
    /**
     * Once the phase is PHASE_DONE, proceed() does nothing for the rest of this instance's life.
     */
    private static final int PHASE_IDLE = 0;
    private static final int PHASE_RUNNING = 1;
    private static final int PHASE_DONE = 2;

    private static final String TAG = "Sync";
    /**
     * True only when no saved channels could be loaded; it selects the AUTHORIZATION and PRESYNC
     * states instead of SYNC, and turns a failure into IO_ERROR instead of letting it pass.
     */
    private boolean mFirstSync;
    /**
     * Prevents run() from being submitted twice; proceed() sets it and every exit path of run()
     * clears it.
     */
    private boolean mSyncInProgress;
    private final Context mContext;
    // column order is what State.query() and State.queryMessage() read.
    private static final String[] COLUMN_NAMES = new String[] {
        "state", "msg"
    };
    private int mPhase;
    private int mState;
    /**
     * Holds the text of the last XmlMessageException; queryState() returns it in the msg column.
     */
    private String mXmlMessage;
    private final ChannelProvider mChannelProvider;
    private final CastProvider mCastProvider;
    private final ExecutorService mHostExecutor;
    /* Asks the provider to proceed with synchronization.
     */
    public static void proceed(Context context) {
        context.getContentResolver().update(TvProvider2.SYNC_URI, null, null, null);
    }
    /**
     * Instances are made by TvApplication.createSyncAgent, which an application subclass can
     * override.
     */
    protected Sync2(Context context, ChannelProvider channelProvider, 
            CastProvider castProvider, ExecutorService hostExecutor) {
        mContext = context;
        mChannelProvider = channelProvider;
        mCastProvider = castProvider;
        mHostExecutor = hostExecutor;
    }
    Cursor queryState() {
        final MatrixCursor ret;
        // In the IDLE state there is no row, so State.query reaches IDLE through its null-cursor
        // branch.
        if (mState == State.IDLE) {
            ret = null;
        } else {
            ret = new MatrixCursor(COLUMN_NAMES); 
            ret.addRow(new Object[] {
                mState, mXmlMessage
            });
        }
        return ret;
    }
    void proceed() {
        // The call is ignored once sync is done or while a run is queued or executing; otherwise
        // the executor calls run() later.
        if (mPhase != PHASE_DONE && !mSyncInProgress) {
            mSyncInProgress = true;
            mHostExecutor.submit(this);
        }
    }
    @Override
    public void run() {
        switch (mPhase) {
        case PHASE_IDLE:
            mPhase = PHASE_RUNNING;
            // A true result means saved channels exist, so the presync package from assets is
            // skipped and later states show SYNC.
            if (mChannelProvider.LoadChannels()) {
                mFirstSync = false;
            } else {
                setState(State.PRESYNC);
                mFirstSync = true;
                doPreSync();
            }
            //$FALL-THROUGH$
        case PHASE_RUNNING:
            // Without EULA acceptance, run ends with the phase still PHASE_RUNNING, so the next
            // proceed() resumes here without loading channels again.
            if (EulaActivity.isAccepted(mContext)) {
                // With no sync url configured, this block is skipped and the sync is marked done
                // with the state back at IDLE.
                if (TvApplication.useSyncPackage()) {
                    try {
                        // On a first sync the state goes AUTHORIZATION during the download, then
                        // PRESYNC while the package is applied, then SYNC for reload, save and
                        // settings; a later sync shows SYNC throughout.
                        setState(mFirstSync ? State.AUTHORIZATION : State.SYNC);
                        AuthorizationInfo authInfo = 
                            new AuthorizationInfo(); 
                        authInfo.download();
                        setState(mFirstSync ? State.PRESYNC : State.SYNC);
                        doUsualSync(authInfo.getLanguages());
                        setState(State.SYNC);
                        mCastProvider.Reload();
                        mChannelProvider.SaveChannels();
                        doCheckSettings();
                    } catch (ChannelProvider.XmlMessageException ex) {                        
                        mPhase = PHASE_DONE;                        
                        mXmlMessage = ex.getMessage();
                        setState(State.NO_CHANNELS);
                        mSyncInProgress = false;
                        System.gc();
                        return;
                    } catch (Throwable ex) {
                        Log.d(TAG, "failed: ", ex);
                        if (mFirstSync) {
                            setState(State.IO_ERROR);
                            mSyncInProgress = false;
                            System.gc();
                            return;
                        }
                    }
                }
                mFirstSync = false;
                mPhase = PHASE_DONE;
                setState(State.IDLE);
            }
            mSyncInProgress = false;
            System.gc();
            break;
        // Reached only in PHASE_DONE, where the only work is clearing the in-progress flag.
        default:
            mSyncInProgress = false;
            System.gc();
            break;
        }
    }

    /**
     * Copies the presync asset, named after the configured presync size, into a cache file and
     * applies it with the presync channels url and languages. It then records the package revision
     * and clears the first-sync flag. Any exception is logged and swallowed, so run() goes on to
     * the usual sync, and the cache file is deleted in every case.
     */
    private synchronized void doPreSync() {
        InputStream is = null;
        File syncFile = null;
        try {
    	    final String syncFileName = TvApplication.getPresyncFilename();
    	    syncFile = FileUtil.makeCacheFile(mContext, syncFileName);
            AssetUtil.copyAssetToFile(syncFileName, syncFile, mContext);
            final String rev = doProcessSyncPackage(syncFile, 
                    TvApplication.getPresyncChannelsUrl(), TvApplication.getPresyncLanguages());
            SyncUtil.setRevision(mContext, rev);
            SyncUtil.setFirstSync(mContext, false);
        } catch (Exception ex) {
            Log.d(TAG, "presync failed: ", ex);
        } finally {
            IOHelper.closeSilent(is);
            if (syncFile != null) {
                syncFile.delete();
            }
        }
    }
    /**
     * Извлекает из zip-файла файлы из манифеста
     * @param syncFile
     * @param channelsUrl url каналов; найденный в пакете файл каналов не сохраняется, а разбирается
     * @param channelsLanguages массив языков. Если null, файл каналов не разбирается.
     * @return номер ревизии
     */
    private String doProcessSyncPackage(File syncFile, String channelsUrl, String[] channelsLanguages) throws IOException, TvException, SAXException {
        final ZipFile zipFile = new ZipFile(syncFile);
        try {
        final ZipEntry indexEntry = zipFile.getEntry("index.xml");
        // A package without index.xml is rejected before any file is touched; the exception text
        // carries the currently stored revision.
        if (indexEntry == null) {
            throw new TvException("index.xml file from sync.zip does not exist, oldRevision="
                    + SyncUtil.getRevision(mContext));
        } 
        InputStream channelsXml = null;
        // The 500 is only the initial capacity; the parser can add any number of items.
        ArrayList<SyncItem> items = new ArrayList<SyncItem>(500);
    	final String revision = new IndexParser().parse(zipFile.getInputStream(indexEntry), items);
        for (SyncItem item : items) {
            switch (item.getType()) {
                case 0: // add
                    String file = item.getFile();
                    if (file == null) {
                        Log.w(TAG, "file is null for TYPE_ADD, revision=" + revision);
                        break;
                    }
                    final ZipEntry zipEntry = zipFile.getEntry(file);
                    if (zipEntry == null) {
                        Log.w(TAG, "zipEntry for file '" + file + "' is null for TYPE_ADD, revision=" + revision);
                        break;
                    }
                    InputStream is = zipFile.getInputStream(zipEntry);
                    String fileName = item.getId();
                    // If a later entry also matches, it replaces this stream; the earlier one is
                    // closed when the zip closes in the finally block.
                    if (fileName.equalsIgnoreCase(channelsUrl)) {
                        channelsXml = is;
                    } else if (!isRelativeWithoutParent(fileName)) {
                        Log.w(TAG, "file id '" + fileName + "' leaves the app directory for TYPE_ADD, revision=" + revision);
                        is.close();
                    } else {
                        File toSave = FileUtil.makeFile(mContext, fileName);
                        FileUtil.copyStreamToFile(is, toSave);
                        is.close();
                    }
                    break;
                case 1: // delete
                    final String deleteName = item.getId();
                    // Null ids and ids that fail the same path check are skipped, so a delete only
                    // targets names that pass isRelativeWithoutParent.
                    if (deleteName == null || !isRelativeWithoutParent(deleteName)) {
                        Log.w(TAG, "file id '" + deleteName + "' leaves the app directory for TYPE_DELETE, revision=" + revision);
                        break;
                    }
                    final File toDelete = FileUtil.makeFile(mContext, deleteName);
                    toDelete.delete();
                    break;
            }
        }
        if (channelsXml != null) {
            // When the languages are null, the channels stream is closed without being parsed;
            // doUsualSync relies on this when the channels were already fetched separately.
            if (channelsLanguages != null) {
                mChannelProvider.ParceChannels(channelsXml, channelsLanguages);
            }
            channelsXml.close();            
        }
        return revision;
        } finally {
            // Closing the zip file also closes every entry stream opened from it.
            zipFile.close();
        }
    }
    /**
     * Rejects names that start with a slash or backslash, and names with any segment that is
     * exactly "..", splitting on either separator. For example, "img/a.png" gives true, "img/../x"
     * gives false and "/etc" gives false, while "a..b" gives true because only whole segments
     * count.
     */
    private static boolean isRelativeWithoutParent(String name) {
        if (name.startsWith("/") || name.startsWith("\\")) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }
    /*
     * Downloads and parses the channels xml when stream authorization is used.
     * Returns true if the channels were parsed.
     */
    protected boolean doProcessChannelsXml(String channelsUrl, String[] channelsLanguages) {
        // Without stream authorization this returns false, so doUsualSync passes the languages on
        // and the channels file inside the package gets parsed instead. Any exception during
        // download or parsing also leaves the result false.
        if (TvApplication.useStreamAuthorization()) {
            boolean success = false;
            InputStream is = null;
            try {
                is = FileDownloadUtil.getStream(channelsUrl, null, TvApplication.getSyncParams(), "channels");
                if (is != null) {
                    success = mChannelProvider.ParceChannels(is, channelsLanguages);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (Throwable ex) {
                    // NOP
                }
            }
            return success;
        }
        return false;
    }
    /**
     * Tries to fetch the channels directly first. It then builds the sync url from the stored
     * revision ($REV), downloads the package to a temporary file made from that url and applies
     * it. Languages are passed to the package only when the direct fetch did not parse the
     * channels. TvException is printed and swallowed, while IOException and SAXException reach
     * run(). The temporary file is always deleted.
     */
    private synchronized void doUsualSync(String[] channelsLanguages) throws IOException, SAXException {
        final String channelsUrl = TvApplication.getChannelsUrl();
        final boolean updateChannels = doProcessChannelsXml(channelsUrl, channelsLanguages);
        final String syncUrl = TvApplication.getSyncUrl(SyncUtil.getRevision(mContext));
        final File tmp = FileUtil.makeFile(mContext, syncUrl);
        String rev;
        try {
            // If the download reports failure, nothing is applied and the stored revision stays
            // unchanged, so the next sync asks again from the same revision.
            if (FileDownloadUtil.downloadFile(syncUrl,
             null, TvApplication.getSyncParams(), tmp, "sync")) {
                if (updateChannels) {
                    // если каналы обновлялись, то в любом случае не задавать языки
                    rev = doProcessSyncPackage(tmp, channelsUrl, null);
                    mChannelProvider.NotifyUpdate();
                } else {
                    rev = doProcessSyncPackage(tmp, channelsUrl, channelsLanguages);
                }
                
                SyncUtil.setRevision(mContext, rev);
            }
        } catch (TvException ex) {
            ex.printStackTrace();
        } finally {
        	tmp.delete();
        }
    }
    /**
     * Fetches the settings without parameters and parses them against this app's versionCode,
     * collecting the ids of problematic channels into a set. A non-empty auto-update url is
     * broadcast. Exceptions are printed and swallowed, so run() still marks the sync done.
     */
    private synchronized void doCheckSettings() {
        InputStream is = null;
        try {
            is = FileDownloadUtil.getStream(TvApplication.getSettingsUrl(), null, null, null);
            HashSet<Integer> problematicChannels = new HashSet<Integer>();
            String autoUpdateUrl = new SettingsParser().parse(is, getCurrentBuild(), problematicChannels);

            for (Integer channelId : problematicChannels) {
            }

            if (!TextUtils.isEmpty(autoUpdateUrl)) {
                Intent intent = new Intent(AUTOUPDATE_RECEIVED);
                intent.putExtra(AUTOUPDATE_URL_EXTRA, autoUpdateUrl);
                mContext.sendBroadcast(intent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOHelper.closeSilent(is);
        }
    }
    /**
     * Returns this package's versionCode, or Integer.MAX_VALUE if the package manager cannot find
     * the package.
     */
    private int getCurrentBuild() {
        int ret = Integer.MAX_VALUE;
        try {
            final PackageManager pm = mContext.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            ret = pi.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // NOP
        }
        return ret;
    }
    /**
     * Observers are notified only when the code actually changes. For example, on a later sync the
     * three setState(SYNC) calls in run() produce a single notification.
     */
    private void setState(int state) {
        if (mState != state) {
            mState = state;
            mContext.getContentResolver().notifyChange(TvProvider2.SYNC_URI, null);
        }
    }
}
