/*
 * Collects a diagnostic report and posts it as a multipart form when the broadcast arrives.
 * onReceive fills query parameters (identity or a dev-mode placeholder, device id, app version and
 * name, store front, language, platform) on a LogFileUpload and runs it on a new thread. When that
 * task builds its POST, LogFileEntity assembles the whole body in memory: Base64 user text, a
 * device header from createLogHeader, recent logcat output as a text file part followed by any
 * player dump, then the closing boundary. MultipartEntity holds the buffer and boundary and writes
 * the buffer out to the connection.
 */
package com.talnemex.baselib.recievers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.DeviceIdUtils;
import com.talnemex.utils.Email;
import com.talnemex.utils.Gender;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.StreamBuffer;
import com.talnemex.utils.Util;
import com.talnemex.utils.http.OnDataLoadReadyListener;
import com.talnemex.utils.http.tasks.HttpTaskDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;

public class FeedbackReciever extends BroadcastReceiver implements OnDataLoadReadyListener {

    private static final String SEND_LOG_URL = "https://rpc.example/logs/submit";
    private static final String AUTO_EMAIL = "bugs.android@mail.example";
    private static final String AUTO_USERTEXT = "'#Dev-Mode";
    private static final int DEFAULT_LOGCAT_LINES = 2000;
    private static final String PLAYER_DUMP = "dump.dat";

    /**
     * logcat -t 2000 prints the last 2000 lines and exits, so reading its output comes to an end.
     */
    private static final String[] CMD_LOGCAT = new String[] { "logcat", "-t", String.valueOf(DEFAULT_LOGCAT_LINES),
            "-v", "time", "brief" };

    public FeedbackReciever(final Context ctx) {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Any Throwable while building the task is caught and dropped, so onReceive never throws
        // and the upload is simply skipped.
        try {
            ApplicationBase app = ApplicationBase.getInstance();
            LogFileUpload logTask = new LogFileUpload(SEND_LOG_URL);
            logTask.setOnReadyListener(this);
            String authorisation = intent.getStringExtra("value");
            // Without a "value" extra the report gets the dev-mode user text and a fixed email;
            // with one, it is sent as hash plus the user's email and gender when valid.
            if (TextUtils.isEmpty(authorisation)) {
                logTask.setUserText(AUTO_USERTEXT);
                logTask.addGetParam("email", AUTO_EMAIL);
            } else {
                logTask.addGetParam("hash", authorisation);
                Email e = app.getEmail();
                if (e.isValid()) {
                    logTask.addGetParam("email", e.toString());
                }
                Gender g = app.getGender();
                if (g.isValid()) {
                    logTask.addGetParam("gender", g.toString());
                }
            }

            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);

            // Example: version name "2.1" and code 57 give "2.1(57)".
            String appversion = Util.getVersionName(app) + '(' + String.valueOf(info.versionCode) + ')';

            logTask.addGetParam("did", app.getDeviceId_2());
            logTask.addGetParam("appversion", appversion);
            logTask.addGetParam("appname", app.getAppName());
            logTask.addGetParam("storefront", app.getStoreFront());
            logTask.addGetParam("language", app.getLanguage());
            logTask.addGetParam("platform", app.getPlatform());

            String value = PreferenceUtil.getString("device");
            if (!TextUtils.isEmpty(value)) {
                logTask.addGetParam("device", value);
            }

            // Runs off the receiver's thread because the entity runs logcat and the request goes
            // over the network.
            new Thread(logTask).start();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onDownloadComplete(final int responseCode, final HttpResponse response, final InputStream stream,
                                   final Bundle extras) {
    }

    private static final class LogFileUpload extends HttpTaskDownload {

        private String mUserText;

        private LogFileUpload(final String url) {
            super(url, null);
            setPostParams(null);
        }

        private void setUserText(final String value) {
            mUserText = value;
        }

        @Override
        protected HttpRequestBase onCreateHttpRequest() {
            HttpPost post;
            try {
                // The cast relies on the superclass building a POST; if the cast or LogFileEntity
                // throws, for example when logcat cannot start, null is returned instead.
                post = (HttpPost) super.onCreateHttpRequest();
                post.setEntity(new LogFileEntity(mUserText));
            } catch (Throwable t) {
                post = null;
            }
            return post;
        }
    }

    private static final class LogFileEntity extends MultipartEntity {

        public LogFileEntity(final String userText) throws IOException {
            // A null or empty userText leaves the user_text field out, as happens when a hash was
            // supplied.
            writeBase64Param("user_text", userText);
            writeBase64Param("dev_data", createLogHeader(new StringBuilder(4000), ApplicationBase.getInstance())
                    .toString());

            // The process is destroyed in finally so logcat does not outlive a failed read.
            Process process = Runtime.getRuntime().exec(CMD_LOGCAT);
            try {
                writeFileHeader("user_log_file", "tvlog.txt");
                mData.Read(process.getInputStream());
            } finally {
                process.destroy();
            }
            // The dump gets no header of its own, so it lands inside the tvlog.txt part after the
            // logcat lines.
            writePlayerDump();

            // "--" + boundary + "--" closes the multipart body; nothing may be written after it.
            mData.writeASCII("\r\n--");
            mData.writeASCII(mBoundary);
            mData.writeASCII("--\r\n");
            mData.flush();
        }
    }

    private static class MultipartEntity extends AbstractHttpEntity {

        protected final StreamBuffer mData;
        protected final String mBoundary;

        public MultipartEntity() {
            // elapsedRealtime in base 36 inside braces, so 1000000 ms gives "{{{lfls}}}".
            mBoundary = "{{{" + Long.toString(SystemClock.elapsedRealtime(), Character.MAX_RADIX) + "}}}";
            mData = new StreamBuffer(64 * 1024);
            setContentType("multipart/form-data; charset=utf-8; boundary=" + mBoundary);
        }

        /**
         * The body sits fully in the buffer, so it can be resent; getContentLength is the buffer
         * size and, with getContent returning null, writeTo is the way the body is sent.
         */
        public boolean isRepeatable() {
            return true;
        }

        public long getContentLength() {
            return mData.size();
        }

        public boolean isStreaming() {
            return false;
        }

        public InputStream getContent() {
            return null;
        }

        public void writeTo(final OutputStream outstream) throws IOException {
            mData.writeTo(outstream);
            outstream.flush();
        }

        /**
         * Each field opens with "--" and the boundary, then Content-Disposition up to the name's
         * opening quote; callers write the name and close the quote.
         */
        public void startField() throws IOException {
            mData.writeASCII("--");
            mData.writeASCII(mBoundary);
            mData.writeASCII("\r\nContent-Disposition: form-data; name=\"");
        }

        @SuppressLint({ "NewApi", "InlinedApi" })
        public void writeBase64Param(final String name, final String value) throws IOException {
            if (!TextUtils.isEmpty(value)) {
                startField();
                mData.writeASCII(name);
                mData.writeASCII("\"\r\n\r\n");
                // Flag 0 is Base64.DEFAULT; getBytes uses the platform default charset.
                mData.write(Base64.encode(value.getBytes(), 0));
                mData.writeASCII("\r\n");
            }
        }

        public void writeFileHeader(final String fieldName, final String fileName) throws IOException {
            startField();
            mData.writeASCII(fieldName);
            mData.writeASCII("\"; filename=\"");
            mData.writeASCII(fileName);
            mData.writeASCII("\"\r\nContent-Type: text/plain\r\n\r\n");
        }

        public void writePlayerDump() throws IOException {
            InputStream input = null;
            try {
                // getDir("files") gives the app-private "app_files" directory, created if missing;
                // only a regular file named dump.dat is used.
                File dir = ApplicationBase.getInstance().getDir("files", Context.MODE_PRIVATE);
                if (null != dir && dir.exists()) {
                    String filePath = null;
                    for (File file : dir.listFiles()) {
                        if (file.isFile() && TextUtils.equals(file.getName(), PLAYER_DUMP)) {
                            filePath = file.getPath();
                            break;
                        }
                    }

                    if (null != filePath) {
                        input = new FileInputStream(filePath);
                        if (null != input) {
                            mData.writeASCII("\n*** player dump begin ***\n");
                            mData.Read(input);
                            mData.writeASCII("\n*** player dump end ***\n");
                            File file = new File(filePath);
                            // Deleted after copying so the next report does not send the same
                            // dump.
                            file.delete();
                        }
                    }
                }
            } catch (Throwable t) {
            } finally {
                // Closes the stream even when reading fails; an IOException from close reaches
                // LogFileEntity.
                if (null != input) {
                    input.close();
                }
            }

        }

    }

	/**
	 * Appends device, network and interface details to sb and returns the same builder.
	 */
	@SuppressLint("NewApi")
	public static StringBuilder createLogHeader(StringBuilder sb ,Context ctx) {	
		
		// Replaces the calling thread's StrictMode policy with permitAll, so the host lookups
		// below are not flagged on that thread. The policy is not restored afterwards.
		if( Build.VERSION.SDK_INT > 9 ){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}		

		sb.append("\n***************** DEVICE INFO ************\n\n");
        sb.append("===================================\n");
        sb.append("APP VERSION NAME:");
        sb.append(Util.getVersionNameFull(ctx));
        sb.append("APP DISPLAY NAME:");
        sb.append(DeviceIdUtils.getDevice(ctx));
		sb.append("\nVERSION_CODENAME: ");
		sb.append(Build.VERSION.CODENAME);
		sb.append("\nSDK CODE: ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("\nMANUFACTURER: ");
		sb.append(Build.MANUFACTURER);
		sb.append("\nMODEL: ");
		sb.append(Build.MODEL);
		sb.append("\nBOARD: ");
		sb.append(Build.BOARD);
		sb.append("\nBRAND: ");
		sb.append(Build.BRAND);
		sb.append("\nDEVICE: ");
		sb.append(Build.DEVICE);
		sb.append("\nHARDWARE: ");
		sb.append(Build.HARDWARE);
		sb.append("\nDISPLAY: ");
		sb.append(Build.DISPLAY);
        sb.append("\nDeviceID: ");
        sb.append(DeviceIdUtils.getDeviceId());

        final ApplicationBase app = ApplicationBase.getInstance();
        sb.append("\nDeviceCASID: ");
        // A failure here is written into the text instead of ending the header.
        try {
            sb.append(app.getContentAuthoritySystemId());
        } catch ( final Exception ex ) {
            sb.append(LogTv.getClassName(ex) + ": " + LogTv.getMessage(ex));
        }
        // An unset property appends "null".
        sb.append("\nhttp.proxyHost: ");sb.append(System.getProperty("http.proxyHost"));
        sb.append("\nhttp.proxyPort: ");sb.append(System.getProperty("http.proxyPort"));
		sb.append("\n===================================\n\n");

		// Network info comes first, then the interface list.
		LogTv.DumpNetworkInfo(sb, ctx);
		LogTv.DumpNetworkInterfaces(sb);

		// Returns the same builder so callers can chain toString(), as LogFileEntity does.
		return sb;
	}
}
