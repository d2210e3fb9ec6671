/*
 * Shows one web page full screen in an embedded WebView and decides which links stay inside it and
 * which are handed off as local broadcasts. The intent read in onCreate supplies the start URL and
 * title handling. In its bundle form it also supplies event rules that bind actions to a URL
 * substring or to the page closing. Link clicks go through the pattern check, then the host and
 * scheme checks, and finally the load-progress flag.
 */
package com.talnemex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.tv.market.items.Action;
import com.talnemex.tv.market.items.AdAction;
import com.talnemex.tv.market.items.Event;
import com.talnemex.utils.ApiUtils;
import com.talnemex.utils.LogTv;

import java.util.List;

public class WebViewActivity extends BaseActivity implements OnClickListener {
    /**
     * Schemes that may load inside the WebView; handleUrl hands off any other scheme.
     */
    private static final String[] BROWSER_SCHEMES = new String[]{"http", "https"};
    /**
     * Store hosts whose links are always handed off, whatever the scheme.
     */
    private static final String[] SPECIFIC_HOSTS = new String[]{"play.google.com", "market.android.com"};
    /**
     * Intent extra; when true, every link is left to the WebView and nothing is handed off.
     */
    public static final String INTENT_KEY_AVOID_BROWSER_LAUNCH = "brlaunch";
    private static final String TAG = "WebViewActivity";
    private ProgressBar m_waitIndicator;
    private ProgressBar m_progressBar;
    private WebView m_webView;
    private TextView m_title;
    private boolean m_useTitle;

    private Action mActionOnStop;
    /**
     * Substring that, when found in a navigated URL, fires mActionPattern; null disables the
     * check.
     */
    private String mUrlPattern;
    private Action mActionPattern;
    private Action mActionOnResume;

    private String mDataUrl;

    /**
     * True only while the last reported load progress is 100, so links followed during a load,
     * such as redirects, stay in the WebView.
     */
    private boolean mIsInitialized;
    private boolean mAvoidLaunchBrowser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsInitialized = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.webview);
        findViewById(R.id.close).setOnClickListener(this);
        
        m_progressBar = (ProgressBar) findViewById(R.id.progress);
        m_waitIndicator = (ProgressBar) findViewById(R.id.waiting);
        m_title = (TextView) findViewById(R.id.name);
        
        m_webView = (WebView) findViewById(R.id.webview);
        m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogTv.d(TAG, "override - " + url);
                handleUrlPattern(url);
                // The pattern action above fires for every link, even one that is then handed off.
                // Returning false lets the WebView load the URL itself. With mAvoidLaunchBrowser
                // set, every URL stays inside. Otherwise handleUrl sends out store hosts and
                // non-http(s) schemes, and a plain http(s) link goes out only once the page has
                // fully loaded.
                boolean isHandled = false;
                if (!mAvoidLaunchBrowser) {
                    isHandled = handleUrl(url);
                    if (!isHandled) {
                        if (mIsInitialized) {
                            openInBrowser(url);
                            isHandled = true;
                        } else {
                            isHandled = false;
                        }
                    }
                }
                return isHandled;
            }
        });
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (m_useTitle) {
                    m_title.setText(m_webView.getTitle());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                m_progressBar.setProgress(newProgress);
                int newVisibility = newProgress < 100 ? View.VISIBLE : View.INVISIBLE;
                m_progressBar.setVisibility(newVisibility);
                m_waitIndicator.setVisibility(newVisibility);
                mIsInitialized = newProgress >= 100;
            }
        });

        WebSettings settings = m_webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setUserAgentString(Application.getInstance().GetUserAgent());
        configJavaScriptSettings(settings);

        handleIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so coming back to this activity reloads the page from mDataUrl,
        // uncached because of LOAD_NO_CACHE.
        m_webView.loadUrl(mDataUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Fires the on_close action on every stop, including when another activity covers this
        // one, not only when it finishes.
        handleAction(mActionOnStop);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // Back steps through the WebView's history first and leaves the activity only when there
        // is no earlier page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()){
            m_webView.goBack();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void openInBrowser(String url) {
        // The AdAction intent, if any, is broadcast locally for another receiver to open; nothing
        // is started from here.
        Intent intent = AdAction.getIntent(url, true);
        if (intent != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Returns true when the URL was handed off. For example, a play.google.com link goes out by
     * host, a mailto: link goes out by scheme, and an https link to any other host returns false.
     */
    private boolean handleUrl(String url) {
        boolean res = false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        for (String specificHost : SPECIFIC_HOSTS) {
            if (specificHost.equals(host)) {
                res = true;
                openInBrowser(url);
                break;
            }
        }
        if (!res) {
            // Anything that is not plain http(s) goes to an external handler
            res = true;
            for (String browserScheme : BROWSER_SCHEMES) {
                if (browserScheme.equals(scheme)) {
                    res = false;
                    break;
                }
            }
            if (res) {
                openInBrowser(url);
            }
        }
        return res;
    }

    /**
     * Substring match, not prefix: a pattern of "done" fires for "/pay/done?id=1". Returns whether
     * it fired.
     */
    private boolean handleUrlPattern(String url) {
        boolean res = false;
        if (mUrlPattern != null) {
            if (url != null && url.contains(mUrlPattern)) {
                res = true;
                handleAction(mActionPattern);
            }
        }
        return res;
    }

    @Override
    protected void addNoUiFragments(FragmentManager fm) {
    }

    @Override
    protected void addUiFragments(FragmentManager fm) {
    }

    @Override
    protected boolean noActionBar() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configJavaScriptSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Type 1 binds an action to "on_resume" or "on_close", and type 0 makes the condition a URL
     * substring pattern. Later events of the same kind replace earlier ones, and other types and
     * conditions are ignored.
     */
    private void handleEvents(List<Event> events) {
        if (events != null && events.size() != 0) {
            for (Event event : events) {
                final int condType = event.mConditionType;
                final String cond = event.mCondition;
                if (condType == 1) {
                    if ("on_resume".equals(cond)) {
                        mActionOnResume = event.getAction();
                    } else if ("on_close".equals(cond)) {
                        mActionOnStop = event.getAction();
                    }
                } else if (condType == 0) {
                    mUrlPattern = cond;
                    mActionPattern = event.getAction();
                }
            }
        }
    }

    private void handleAction(Action action) {
        if (action != null) {
            Intent intent = action.getIntent();
            if (intent != null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Without a "bundle" extra, the title flag, the hand-off switch and the URL come from plain
     * extras and the intent data. With one, the title and "href" come from the bundle, its "items"
     * become event rules, and links are never handed off.
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            m_useTitle = intent.getBooleanExtra(Intent.EXTRA_TITLE, false);
            if (m_useTitle) {
                m_title.setText(null);
            }
            mAvoidLaunchBrowser = intent.getBooleanExtra(WebViewActivity.INTENT_KEY_AVOID_BROWSER_LAUNCH, false);
            mDataUrl = intent.getDataString();
        } else {
            m_useTitle = false;
            List<Event> events = bundle.getParcelableArrayList("items");
            handleEvents(events);
            m_title.setText(bundle.getString("title"));
            mDataUrl = ApiUtils.getString(bundle, "href", mDataUrl);
            /* Do not open straight in browser if links were specified */
            mAvoidLaunchBrowser = true;
        }
    }
}
