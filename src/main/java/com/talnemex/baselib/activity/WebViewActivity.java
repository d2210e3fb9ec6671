/*
 * Shows a full-screen WebView that loads one URL and turns page navigations, loaded URLs and page
 * contents into app actions sent by local broadcast. handleIntent reads either plain extras or a
 * "bundle" of Event items, and handleEvents sorts those into close-button actions and URL or
 * content patterns kept in fields. onStart loads mDataUrl and onStop replaces it with a blank
 * page. The WebViewClient sends each navigation through handleUrl or openInBrowser. When a page
 * finishes, it checks the URL pattern, asks the page for its HTML and runs a script whose alert
 * text is stored as a request header. Progress updates enable the close button and set
 * mIsInitialized, which decides whether unclaimed links leave the app.
 */
package com.talnemex.baselib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnemex.app.Analytics;
import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.BaseSupportActivity;
import com.talnemex.tv.market.items.Action;
import com.talnemex.tv.market.items.AdAction;
import com.talnemex.tv.market.items.Event;
import com.talnemex.utils.ApiUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.Util;
import com.talnemex.utils.http.tasks.HttpTaskBase;
import com.talnemex.widgets.HUDDebug;
import com.talnemex.widgets.TvWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WebViewActivity extends BaseSupportActivity implements View.OnClickListener {
    public static final String TALNEMEX_SCHEME = "talnemex"; //$NON-NLS-1$

    public static final String PAGE_TYPE_VIDEOS = "videos"; //$NON-NLS-1$
    public static final String PAGE_TYPE_SUBSCRIPTIONS = "subscriptions"; //$NON-NLS-1$
    public static final String PAGE_TYPE_CHANNELS = "channels"; //$NON-NLS-1$
    /**
     * Schemes that handleUrl leaves to the WebView: for these it returns false unless the host is
     * one of SPECIFIC_HOSTS.
     */
    private static final String[] BROWSER_SCHEMES = {"http", "https"}; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Links to these hosts always go to openInBrowser, even over http or https, because handleUrl
     * checks hosts before schemes.
     */
    private static final String[] SPECIFIC_HOSTS = {"play.google.com", "market.android.com"}; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String BLANK_PAGE = "about:blank"; //$NON-NLS-1$

    /** Пропускать ли запуск браузера при загрузке URL */
    public static final String INTENT_KEY_AVOID_BROWSER_LAUNCH = "brlaunch"; //$NON-NLS-1$
    private static final String TAG = "WebViewActivity";

    /**
     * Created only on the first initUI call and kept across configuration changes; each layout
     * rebuild re-adds this same instance to the new container, so the loaded page survives.
     */
    private WebView m_webView;
    private FrameLayout m_webViewPlaceHolder;
    private ProgressBar m_progressBar;
    private TextView m_title;
    private ProgressBar m_waitIndicator;
    /**
     * True when no title was supplied, so onTitleReceived shows the page's own title instead.
     */
    private boolean m_useTitle;

    /**
     * Loaded on every onStart; comes from the intent data string or from the bundle's "href"
     * entry.
     */
    private String mDataUrl;

    /**
     * Substring looked for in each finished page URL; when found, mActionPattern runs.
     */
    private String mUrlPattern;
    /**
     * Substring looked for in the page HTML sent back through HTMLOUT; when found, the same
     * mActionPattern runs.
     */
    private String mContentPattern;
    /**
     * Shared by both patterns, so the last type 0 or type 2 event read by handleEvents decides the
     * action for either match.
     */
    private Action mActionPattern;
    /**
     * When true, shouldOverrideUrlLoading returns false for every URL, so links load inside the
     * WebView and handleUrl is never reached; every bundle launch sets it.
     */
    private boolean mAvoidLaunchBrowser;
    private List<Action> mActionOnResumeList;
    /**
     * Actions from type 1 events whose condition is "on_button_close"; handleClose runs them and
     * finishes directly only if none was handled.
     */
    private List<Action> mActionOnStopList;
    /**
     * Becomes true once progress reaches 100, unless the digivive flag is set. Until then, links
     * that handleUrl does not claim load inside the WebView instead of going to openInBrowser.
     */
    private boolean mIsInitialized;
    /**
     * Last progress value, replayed after a configuration change so the bars and close button
     * match the page again.
     */
    private int mProgress;

    private View mClose;
    /**
     * Set in onPageFinished just before the alert(getVid()) script runs. The next onJsAlert
     * consumes it and stores the message, and any console message clears it first.
     */
    private boolean mIsCalculatingVipId;

    /**
     * Must run after setContentView because it binds views from the current layout. Each call adds
     * the WebView to the fresh placeholder, while client setup, the JS bridge and settings happen
     * only once.
     */
    private void initUI() {
        mClose = findViewById(R.id.close);
        mClose.setOnClickListener(this);

        m_webViewPlaceHolder = (FrameLayout) findViewById(R.id.webview_container);
        m_progressBar = (ProgressBar) findViewById(R.id.progress);
        m_waitIndicator = (ProgressBar) findViewById(R.id.waiting);
        m_title = (TextView) findViewById(R.id.name);

        if (null == m_webView) {
            m_webView = new TvWebView(this);
            m_webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Resources resources = getResources();
            m_webView.setBackgroundColor(resources.getColor(R.color.black));
            m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            m_webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogTv.d(this, "override - ", url); //$NON-NLS-1$
                    // Returning false lets the WebView load the url itself; true means this code
                    // has handled it.
                    boolean result = false;
                    HUDDebug.log(1, Color.BLACK, "UrlLoading " + Util.cutString(url, 150));
                    if (!mAvoidLaunchBrowser) {
                        // If handleUrl returns false (http or https on other hosts), the link goes
                        // out only after mIsInitialized. For example, an https redirect before
                        // progress reaches 100 loads in place, while a later click on the same
                        // link opens externally and finishes the activity.
                        if (handleUrl(url)) {
                            result = true;
                        } else if (mIsInitialized) {
                            openInBrowser(url);
                            result = true;
                        }
                    }
                    return result;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    LogTv.e(this, "on recieved error. code -", errorCode);

                    sendHtmlErrorAnalytics(description + ". Url: " + failingUrl);

                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The URL pattern is checked for every finished page, including redirect
                    // targets, before any script is injected.
                    handleUrlPattern(url);

                    LogTv.d(this, "on page finished. url - ", url); //$NON-NLS-1$
                    if (!TextUtils.isEmpty(mContentPattern)) {
                        // escape the url so it stays inside the quoted JS string literal
                        String safeUrl = String.valueOf(url).replace("\\", "\\\\").replace("'", "\\'");
                        // Page script calls back into showHTML with the escaped url and the inner
                        // HTML of the html element.
                        String js = "javascript:window.HTMLOUT.showHTML('" + safeUrl + "',document.getElementsByTagName('html')[0].innerHTML);";
                        m_webView.loadUrl(js);
                    }

                    // Set before the alert so onJsAlert takes the next alert's text as the value
                    // returned by getVid().
                    mIsCalculatingVipId = true;
                    view.loadUrl("javascript:alert(getVid())");
                    view.loadUrl("javascript:playVideo()");
                }
            });
            m_webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    onTitleReceived();
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    LogTv.d(this, "Progress - ", newProgress); //$NON-NLS-1$
                    WebViewActivity.this.onProgressChanged(newProgress);
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    if (mIsCalculatingVipId) {
                        mIsCalculatingVipId = false;
                    }

                    super.onConsoleMessage(message, lineNumber, sourceID);
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                    result.cancel();
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                    // Only the first alert after a page finishes is captured. Its text is saved in
                    // preferences under "X-User-VID" and set as the shared header on HttpTaskBase.
                    if (mIsCalculatingVipId) {
                        mIsCalculatingVipId = false;
                        LogTv.d(TAG, "VIP header received - " + message);
                        PreferenceUtil.setString("X-User-VID", message);
                        HttpTaskBase.sVipHeader = message;
                    }
                    // Alerts are dismissed without showing UI either way; returning true tells the
                    // WebView the dialog was handled.
                    result.confirm();

                    return true;
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    result.cancel();
                    return true;
                }

                @Override
                public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                    // Auto-confirming lets a page-leave prompt pass without a dialog, so
                    // navigation goes on.
                    result.confirm();
                    return true;
                }
            });

            // receives the page html to match it against the content pattern
            m_webView.addJavascriptInterface(new htmlOutInterface(), "HTMLOUT"); //$NON-NLS-1$

            WebSettings setting = m_webView.getSettings();
            setting.setBuiltInZoomControls(true);

            configUserAgent(setting);
            configJavaScriptSettings(setting);
            configCacheSettings(setting);
        }
        // On a configuration change, onConfigurationChanged has already removed the view from the
        // old container, since a view can have only one parent.
        m_webViewPlaceHolder.addView(m_webView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookies are synced before the first page load, which happens in onStart.
        ApplicationBase.getInstance().syncCookieStore(this);
        mIsInitialized = false;
        mIsCalculatingVipId = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_webview);
        // Lists are created before handleIntent, which fills them through handleEvents.
        mActionOnResumeList = new ArrayList<Action>();
        mActionOnStopList = new ArrayList<Action>();
        // initUI must come before handleIntent because handleIntent writes to m_title.
        initUI();
        handleIntent(getIntent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (null != m_webView) {
            // The view is detached before setContentView so the same WebView, with its page, can
            // join the new layout's container.
            m_webViewPlaceHolder.removeView(m_webView);
        }
        String title = null;
        if (null != m_title && null != m_title.getText()) {
            title = m_title.getText().toString();
        }
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_webview);
        initUI();
        // The new layout starts empty, so the title text and progress UI are restored from the
        // saved values.
        m_title.setText(title);
        onProgressChanged(mProgress);

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogTv.d(this, "set data url - ", mDataUrl); //$NON-NLS-1$
        // The page reloads on each start because onStop has replaced it with a blank page.
        m_webView.loadUrl(mDataUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_webView.loadUrl(BLANK_PAGE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int keyAction = event.getKeyCode();
        boolean result;
        switch (keyAction) {
        case KeyEvent.KEYCODE_BACK:
            // Back walks the WebView history first and acts as close only at its start.
            if (m_webView.canGoBack()) {
                m_webView.goBack();
            } else {
                handleClose();
            }
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        handleClose();
    }

    private void onTitleReceived() {
        if (m_useTitle) {
            m_title.setText(m_webView.getTitle());
        }
    }

    private void onProgressChanged(int newProgress) {
        mProgress = newProgress;
        m_progressBar.setProgress(newProgress);

        // Both indicators show while progress is below 100 and hide at 100.
        int visibility = newProgress < 100 ? View.VISIBLE : View.INVISIBLE;
        m_progressBar.setVisibility(visibility);
        m_waitIndicator.setVisibility(visibility);

        // Close is enabled only above half progress: 50 leaves it disabled, 51 enables it.
        mClose.setEnabled(newProgress > 50);

        // When the digivive flag is true, this never sets mIsInitialized, so it stays false and
        // unclaimed links always load inside.
        if (!getResources().getBoolean(R.bool.digivive)) {
            mIsInitialized = newProgress >= 100;
        }
    }

    /**
     * Broadcasts the intent AdAction builds for the url, if it builds one. The activity then
     * finishes after 700 ms whether or not anything was sent.
     */
    private void openInBrowser(String url) {
        HUDDebug.log(1, Color.BLUE, "openInBrowser "+ Util.cutString(url, 150));
        Intent i = AdAction.getIntent(url, true);
        if (null != i) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.sendBroadcast(i);
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 700L);
    }

    private boolean handleUrl(String url) {
        boolean result = true;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if (!scheme.equals(TALNEMEX_SCHEME)) {
            String host = uri.getHost();
            for (String hostItem : SPECIFIC_HOSTS) {
                if (hostItem.equals(host)) {
                    openInBrowser(url);
                    return result;
                }
            }

            for (String schemeItem : BROWSER_SCHEMES) {
                if (schemeItem.equals(scheme)) {
                    result = false;
                    return result;
                }
            }
            openInBrowser(url);

        } else {
            boolean doSend = false;
            String host = uri.getHost();
            List<String> segments = uri.getPathSegments();

            if (!TextUtils.isEmpty(host)) {

                if (!segments.isEmpty()) {
                    Intent intent = new Intent(".handle_action");

                    // Joins the segments with "/": ["a", "b", "c"] becomes "a/b/c", and a single
                    // segment stays as is.
                    String segmentsAsString = null;
                    for (String sg : segments) {
                        if (segmentsAsString == null) {
                            segmentsAsString = sg;
                        } else {
                            segmentsAsString += "/" + sg;
                        }
                    }

                    Action action = null;
                    if (host.equals(PAGE_TYPE_VIDEOS)) {
                        action = new Action(Action.ACTION_TYPE_PLAY_VIDEO,
                                segments.get(0),
                                (segments.size() == 2 ? segments.get(1) : ""),
                                0);
                        doSend = true;
                    } else if (host.equals(PAGE_TYPE_SUBSCRIPTIONS)) {
                        action = new Action(
                                12,
                                segmentsAsString,
                                null,
                                0);
                        doSend = true;
                    } else if (host.equals(PAGE_TYPE_CHANNELS)) {
                        action = new Action(
                                11,
                                segmentsAsString,
                                null,
                                0);
                        doSend = true;
                    }
                    // Unknown hosts, or URLs with no host or no path, build no action and send
                    // nothing, but the activity still finishes below.
                    if (doSend) {
                        intent.putExtra("action", action);
                        ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
                    }
                }
            }
            // Every app-scheme url finishes the activity after 300 ms, even when nothing was sent,
            // and handleUrl returns true.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 300L);
        }
        return result;
    }

    private boolean handleUrlPattern(String url) {
        boolean result = false;
        if (mUrlPattern != null && url != null && url.contains(mUrlPattern)) {
            result = true;
            handleAction(mActionPattern);
        }
        return result;
    }

    private final class htmlOutInterface {
        @SuppressWarnings("unused")
        public void showHTML(String uri, String html) {
            LogTv.d(TAG, "html: " + uri + "\n" + html); //$NON-NLS-1$

            // A substring match on the HTML fires the same shared mActionPattern as a URL match.
            if (html.contains(mContentPattern)) {
                handleAction(mActionPattern);
            }
        }

    }

    @Override
    protected void addNoUiFragments(FragmentManager fm) {
        // No fragments needed
    }

    @Override
    protected void addUiFragments(FragmentManager fm) {
        // No fragments needed
    }

    /**
     * Used by the close button and by back at the start of history. When some close action is
     * handled, those actions decide what follows, for example a digivive finish or moving the task
     * back.
     */
    private void handleClose() {
        if (!handleAction(mActionOnStopList)) {
            finish();
        }
    }

    /**
     * Reports under category "Advertisements", action "Web View Error", with the error text and
     * URL as the label and value 0.
     */
    private void sendHtmlErrorAnalytics(String string) {
        Analytics.sendAction(
                "Advertisements",
                "Web View Error",
                string,
                0L);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configJavaScriptSettings(WebSettings setting) {
        setting.setJavaScriptEnabled(true);
    }

    private void configCacheSettings(WebSettings setting) {
        // LOAD_NO_CACHE makes every load, including the reload in onStart, go to the network.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void configUserAgent(WebSettings settings) {
        // The app's user agent replaces the WebView default only when it is non-empty.
        String userAgent = ApplicationBase.getInstance().getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgent);
        }
    }

    /**
     * Type 1 events feed the lifecycle lists by condition name, type 0 sets the URL pattern, and
     * type 2 sets the content pattern; other types are ignored. A null or empty list changes
     * nothing.
     */
    private void handleEvents(List<Event> events) {

        if (null != events && events.size() != 0) {
            for (Event event : events) {
                int type = event.mConditionType;
                String condition = event.mCondition;
                if (type == 1) {
                    if ("on_resume".equals(condition)) {
                        mActionOnResumeList.add(event.getAction());
                    } else if ("on_button_close".equals(condition)) {
                        mActionOnStopList.add(event.getAction());
                    }
                } else if (type == 0) {
                    // A type 0 event followed by a type 2 event leaves both patterns set, but both
                    // then fire the type 2 action.
                    mUrlPattern = condition;
                    mActionPattern = event.getAction();
                } else if (type == 2) {
                    mContentPattern = condition;
                    mActionPattern = event.getAction();
                }
            }
        }
    }

    /**
     * Runs every action without stopping at the first success and returns true if at least one was
     * handled; an empty list gives false.
     */
    private boolean handleAction(List<Action> actions) {
        boolean result = false;
        for (Action action : actions) {
            if (handleAction(action)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * An action with an intent is broadcast at once, or after mDelayInSeconds on the app executor.
     * An action with no intent and type 10 moves the task back. Anything else returns false. For
     * example, a delay of 5 sends the intent five seconds later, even if the activity has finished
     * by then.
     */
    private boolean handleAction(final Action action) {
        boolean result = false;
        if (null != action) {
            final Intent intent = action.getIntent();
            HUDDebug.log(1, Color.RED, "handleAction TYPE: " + action.getType() +
                         " Delay: " + action.mDelayInSeconds + " url:"  +Util.cutString(action.mValue, 150));
            if (null != intent) {
                if (action.mDelayInSeconds > 0) {
                    ApplicationBase.getInstance().getExecutor().schedule(new Runnable() {

                        @Override
                        public void run() {
                            ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
                        }
                    }, action.mDelayInSeconds, TimeUnit.SECONDS);
                } else {
                    ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
                }
                // With the digivive flag, the activity finishes right after scheduling or sending,
                // before any delayed broadcast fires.
                if (getResources().getBoolean(R.bool.digivive)) {
                    finish();
                }
                result = true;
            } else if (action.getType() == 10) {
                moveTaskToBack(true);
                result = true;
            }
        }
        return result;
    }

    /**
     * Launches come in two forms: plain extras (title, browser flag, data URL) or a "bundle" with
     * events, an optional title and "href".
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle"); //$NON-NLS-1$
        // Cleared on each call so only bundle events can set a content pattern.
        mContentPattern = null;
        if (null == bundle) {
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            // With no EXTRA_TITLE the title is blank until the page's own title arrives.
            m_useTitle = TextUtils.isEmpty(title);
            if (m_useTitle) {
                m_title.setText(null);
            } else {
                m_title.setText(title);
            }
            mAvoidLaunchBrowser = intent.getBooleanExtra(
                    INTENT_KEY_AVOID_BROWSER_LAUNCH, false);
            mDataUrl = intent.getDataString();
        } else {
            List<Event> items = bundle.getParcelableArrayList("items");
            handleEvents(items);
            if (bundle.containsKey("title")) {
                m_useTitle = false;
                String title = bundle.getString("title");
                m_title.setText(title);
            } else {
                m_useTitle = true;
                m_title.setText(null);
            }
            mDataUrl = ApiUtils.getString(bundle, "href", mDataUrl);
            // Bundle launches always keep navigation inside the WebView, so handleUrl and
            // openInBrowser are bypassed.
            mAvoidLaunchBrowser = true;
        }
    }

}
