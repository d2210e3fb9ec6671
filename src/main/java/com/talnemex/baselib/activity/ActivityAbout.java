package com.talnemex.baselib.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.BaseSupportActivity;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.TypefaceManager;
import com.talnemex.utils.Util;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressWarnings("deprecation")
public class ActivityAbout extends BaseSupportActivity {
    private static final String TAG = "ActivityAbout";

    private TextView mCopyright;
    private TextView mBuild;
    private TextView mVersion;
    private TextView mVersionAndBuild;
    private TextView mAppName;
    private WebView mUserAgreementWebView;
    private Button mRateButton;
    private Button mUserAgreementButton;
    /**
     * Set once the agreement is handed to the WebView; after that, taps only switch the view back
     * instead of downloading again.
     */
    private boolean isEulaLoaded = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mCopyright = (TextView) findViewById(R.id.copyright);
        mBuild = (TextView) findViewById(R.id.build);
        mVersion = (TextView) findViewById(R.id.version);
        mVersionAndBuild = (TextView) findViewById(R.id.version_and_build);
        mAppName = (TextView) findViewById(R.id.name);
        mUserAgreementWebView = (WebView) findViewById(android.R.id.message);
        mRateButton = (Button) findViewById(R.id.rate);
        mUserAgreementButton = (Button) findViewById(R.id.legal);

        // Each view is optional in the layout, so every one is null-checked before use.
        if (mVersion != null) {
            mVersion.setText(getString(R.string.only_version) + " " + Util.getVersionName(this));
        }

        if (mBuild != null) {
            mBuild.setText(getString(R.string.only_build) + " " + Util.getVersionCode(this));
        }

        if (mVersionAndBuild != null) {
            // One string combines the version name and the version code through format arguments.
            mVersionAndBuild.setText(getString(R.string.version, Util.getVersionName(this), Util.getVersionCode(this)));
        }

        if (mCopyright != null) {
            // The year comes from the device calendar at creation time, so it is not refreshed
            // while the screen stays open.
            mCopyright.setText(
                    getString(R.string.copyright, new GregorianCalendar().get(Calendar.YEAR))
            );
        }

        TypefaceManager.updateTextViewTypeface(mRateButton, "sans-serif-light", Typeface.NORMAL);
        TypefaceManager.updateTextViewTypeface(mUserAgreementButton, "sans-serif-light", Typeface.NORMAL);

        if (mRateButton != null) {
            mRateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries the store app's market scheme first, using this application's package
                    // name.
                    final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                }
            });
        }
        if (mUserAgreementButton != null) {
            mUserAgreementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a WebView the button does nothing; a tap before loading finishes
                    // submits another download task.
                    if (mUserAgreementWebView != null) {
                        if (isEulaLoaded) {
                            switchAgreementMode(true);
                        } else {
                            ApplicationBase.getInstance().getExecutor().submit(new OfferDownloadRunnable());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void addUiFragments(FragmentManager fragmentManager) {
        //do nothing
    }

    @Override
    protected void addNoUiFragments(FragmentManager fragmentManager) {
        //do nothing
    }

    @Override
    public void onBackPressed() {
        // Back first leaves agreement mode; only when the WebView is not visible does the activity
        // handle Back normally.
        if (mUserAgreementWebView.getVisibility() == View.VISIBLE) {
            switchAgreementMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void switchAgreementMode(boolean isAgreementMode) {
        // Other views use INVISIBLE rather than GONE, so they keep their space while the WebView
        // covers the screen.
        final int visibility = isAgreementMode ? View.INVISIBLE : View.VISIBLE;
        final View logoPanel = findViewById(R.id.logo_panel);
        if (logoPanel != null) {
            logoPanel.setVisibility(visibility);
        }
        if (mRateButton != null) {
            mRateButton.setVisibility(visibility);
        }
        if (mUserAgreementButton != null) {
            mUserAgreementButton.setVisibility(visibility);
        }
        if (mCopyright != null) {
            mCopyright.setVisibility(visibility);
        }
        if (isAgreementMode) {
            mUserAgreementWebView.setVisibility(View.VISIBLE);
        } else {
            mUserAgreementWebView.setVisibility(View.INVISIBLE);
        }
    }

    private void setLicenseAgreementMessage(byte data[]) {
        // need get text color, obtainStyledAttributes gives appropriate values for current theme
        final TypedValue val = new TypedValue();
        final int[] colorAttr = { android.R.attr.textColorPrimaryNoDisable};
        final TypedArray apperance = obtainStyledAttributes (val.data, colorAttr);
        // White is used when the theme gives no value for the primary text colour.
        final int textColor = apperance.getColor(0, Color.WHITE);
        apperance.recycle();

        switchAgreementMode(true);
        try {
            // Set before rendering, so even if rendering throws, later taps will not download
            // again.
            isEulaLoaded = true;
            Util.setHtmlAsText(data, mUserAgreementWebView, textColor, getResources().getColor(R.color.activity_background));
        } catch (Throwable ignored) {
        }
    }


    private class OfferDownloadRunnable implements Runnable {
        /**
         * Read on the UI thread when the runnable is built, before it goes to the executor.
         */
        final String mAgreementPath;

        OfferDownloadRunnable() {
            mAgreementPath = ApplicationBase.getInstance().getUserAgreementPath();
        }

        @Override
        public void run() {
            InputStream stream = null;
            try {
                // An empty or null path means the bundled raw resource is used; otherwise the
                // agreement is fetched over HTTP through OkHttp.
                if (TextUtils.isEmpty(mAgreementPath)) {
                    stream = getResources().openRawResource(R.raw.eula);
                } else {
                    final OkUrlFactory factory = new OkUrlFactory(new OkHttpClient());
                    final HttpURLConnection conn = factory.open(new URL(mAgreementPath));
                    final int responseCode = conn.getResponseCode();
                    // Any status other than 200 is logged and nothing is shown; stream is still
                    // null here, so finally has nothing to close.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        handleOfferError();
                        return;
                    }
                    stream = conn.getInputStream();
                }

                // The whole body is buffered in memory in 4 KB reads; the loop stops when read
                // returns 0 or -1.
                final byte[] buffer = new byte[4096];
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                while ((len = stream.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                final byte[] data = bos.toByteArray();
                // The views must be changed on the main thread, so display is posted there with
                // the finished bytes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLicenseAgreementMessage(data);
                    }
                });
            } catch (Exception e) {
                // Any failure is logged and leaves the screen unchanged; isEulaLoaded stays false,
                // so the next tap tries again.
                e.printStackTrace();
                handleOfferError();
            } finally {
                // Closes whichever stream was opened, whether it came from the resource or the
                // connection.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        private void handleOfferError() {
            LogTv.e(TAG, "offer download error from url " + mAgreementPath);
        }
    }

}
