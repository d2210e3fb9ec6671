/*
 * Opens web targets received as broadcasts, either in the system browser or in the library's
 * WebViewActivity, from the most recently started activity. A "bundle" extra selects the WebView
 * path with its "href". Otherwise the "target" extra is used, and "default_browser", true when
 * absent, picks the browser. Nothing happens when no activity is available or the target is empty.
 */
package com.talnemex.app.recievers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.baselib.activity.WebViewActivity;
import com.talnemex.baselib.app.LastActivityFoundCallback;

import java.util.List;

public class HandleWebTargetReciever extends BroadcastReceiver {
    private static final String DEFAULT_BROWSER_PACKAGE = "com.android.browser";
    private static final String DEFAULT_BROWSER_CLASS = DEFAULT_BROWSER_PACKAGE + ".BrowserActivity";
    private final LastActivityFoundCallback mLastActivity;
    private final Context mContext;

    public HandleWebTargetReciever(LastActivityFoundCallback lastActivity, Context ctx) {
        mLastActivity = lastActivity;
        mContext = ctx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle;
        boolean defBrowser;
        String target;
        bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            defBrowser = false;
            target = bundle.getString("href");
        } else {
            defBrowser = intent.getBooleanExtra("default_browser", true);
            target = intent.getStringExtra("target");
        }
        if (!TextUtils.isEmpty(target)) {
            final Uri uri = Uri.parse(target);
            if (uri != null) {
                if (defBrowser) {
                    openInBrowser(uri);
                } else {
                    // When "default_browser" is false without a bundle, the WebView activity gets
                    // a null bundle extra.
                    openInWebViewActivity(uri, bundle);
                }
            }
        }
    }

    protected void openInBrowser(Uri uri) {
        // NO_HISTORY keeps the launched browser activity out of the back stack once the user
        // leaves it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri)
            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_FROM_BACKGROUND);
        final Activity a = mLastActivity.getLastStartedActivity();
        if (a != null) {
            // The first activity able to view the URI becomes the explicit target. If none
            // resolves, the stock browser class is named, and if no activity is known the intent
            // stays implicit.
            final List<ResolveInfo> resolveInfos = a.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos.size() > 0) {
                final ActivityInfo info = resolveInfos.get(0).activityInfo;
                intent.setClassName(info.packageName, info.name);
            } else {
                intent.setClassName(DEFAULT_BROWSER_PACKAGE, DEFAULT_BROWSER_CLASS);
            }
        }
        startActivity(intent);
    }

    protected void openInWebViewActivity(Uri uri, Bundle bundle) {
        final Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.setData(uri);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void startActivity(Intent intent) {
        final Activity activity = mLastActivity.getLastStartedActivity();
        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // An explicit component that is missing, such as the stock browser on a device
                    // without it, is dropped and the launch retried as an implicit intent; any
                    // other failure is ignored.
                    intent.setComponent(null);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                }
            } catch (Exception e) {
            }
        }
    }
}
