/*
 * Wraps one WebView in a FrameLayout, sets it up for JavaScript with no cache, and relays its
 * client callbacks to registered listener lists. The chrome and page clients created in init
 * record the latest title and progress. They then pass page-finished, error, progress and title
 * events to each listener in the order it was added. The WebView is null if its construction
 * throws. In that case every public method either does nothing or returns null or false.
 * Visibility changes pause and resume the WebView, while URL loads, scripts and JavaScript
 * interfaces are passed through to it.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.talnemex.R
import com.talnemex.app.TvApplication
import com.talnemex.libcommonutils.WebViewScripts
import com.talnemex.utils.Logger
import com.talnemex.utils.OfflineModeManager

class ExtendedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    interface ErrorListener {
        fun onPageError()
    }

    interface TitleListener {
        fun onTitleChanged(title: String?)
    }

    interface ProgressListener {
        fun onProgressChanged2(progress: Int)
    }

    interface PageFinishedListener {
        fun onPageFinished2(url: String)
    }

    /**
     * Adapts a plain lambda to the listener interface so addPageFinishedListener can take a Kotlin
     * function.
     */
    class PageFinishedCallback(
        private val callback: (String) -> Unit
    ) : PageFinishedListener {
        override fun onPageFinished2(url: String) = callback.invoke(url)
    }

    private val pageFinishedListeners = ArrayList<PageFinishedListener>()
    private val errorListeners = ArrayList<ErrorListener>()
    private val progressListeners = ArrayList<ProgressListener>()
    private val titleListeners = ArrayList<TitleListener>()
    /**
     * The default lets the WebView load every URL itself. A callback that returns true stops the
     * WebView from loading that URL.
     */
    private var shouldOverrideUrlLoadingCallback: (String) -> Boolean = { false }
    /**
     * Records the handler registered under each name so the same object is not added to the
     * WebView twice.
     */
    private val jsInterfaces = HashMap<String, Any>()
    /**
     * Null when the platform WebView cannot be created; every use goes through a null check.
     */
    private val webView: WebView? = createWebView(context)
    /**
     * Starts true, so the first change to VISIBLE resumes the WebView, while a first change to a
     * hidden state does nothing.
     */
    private var hidden = true
    var pageTitle: String? = null
        private set
    var pageProgress: Int = 0
        private set
    init {
        webView?.let { webView ->
            addView(webView)
            with(webView.settings) {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                // This setting exists only from API 17. Turning it off lets media start playing
                // without a tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mediaPlaybackRequiresUserGesture = false
                }
                val userAgent = TvApplication.getInstance().userAgent
                // An empty agent string keeps the WebView's default agent.
                if (!TextUtils.isEmpty(userAgent)) {
                    setUserAgentString(userAgent)
                }
            }
            webView.webChromeClient = createWebChromeClient()
            webView.webViewClient = createWebViewClient()
        }
    }

    private fun createWebViewClient() = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            notifyPageFinished(url)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Only timeouts and failed host lookups are reported as a lost connection. Every
            // error, including these, still reaches the error listeners.
            if (listOf(WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_HOST_LOOKUP).contains(errorCode)) {
                OfflineModeManager.onConnectionFailed()
            }
            notifyPageError(description)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null URL is never overridden.
            return url?.let { shouldOverrideUrlLoadingCallback(it) } ?: false
        }
    }

    private fun createWebChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            @Suppress("InlinedApi")
            override fun getDefaultVideoPoster(): Bitmap? {
                // Draws the poster drawable into a bitmap at its intrinsic size. Any throw, such
                // as createBitmap rejecting a width or height of 0 or -1 from a drawable without
                // an intrinsic size, falls back to the default poster, as does a missing drawable.
                return try {
                    ContextCompat.getDrawable(context, R.drawable.ic_video_poster)?.let { drawable ->
                        Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).also { bitmap ->
                            Canvas(bitmap).let { canvas ->
                                drawable.setBounds(0, 0, canvas.width, canvas.height)
                                drawable.draw(canvas)
                            }
                        }
                    }
                } catch (t: Throwable) {
                    null
                } ?: super.getDefaultVideoPoster()
            }

            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                Logger.d(this, "C: " + cm.message())
                // Returning true marks the message as handled, so it goes only to the logger.
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pageProgress = newProgress
                notifyProgressChanged(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                pageTitle = title
                notifyTitleChanged(title)
            }
        }
    }

    fun addErrorListener(listener: ErrorListener) {
        errorListeners.add(listener)
    }

    fun addPageFinishedListener(callback: (String) -> Unit) {
        pageFinishedListeners.add(PageFinishedCallback(callback))
    }

    fun addProgressListener(listener: ProgressListener) {
        progressListeners.add(listener)
    }

    fun addTitleListener(listener: TitleListener) {
        titleListeners.add(listener)
    }

    /**
     * Returns false when there is no WebView or no history to go back to, so the caller can handle
     * back itself.
     */
    fun goBack(): Boolean {
        var result = false
        webView?.let {
            if (it.canGoBack()) {
                it.goBack()
                result = true
            }
        }
        return result
    }

    fun notifyPageError(description: String?) {
        Logger.e(this, "page error: $description")
        errorListeners.forEach {
            it.onPageError()
        }
    }

    fun notifyPageFinished(url: String) {
        Logger.e(this, "page finished: $url")
        pageFinishedListeners.forEach {
            it.onPageFinished2(url)
        }
    }

    fun notifyProgressChanged(progress: Int) {
        Logger.e(this, "progressView changed: $progress")
        progressListeners.forEach { it.onProgressChanged2(progress) }
    }

    fun notifyTitleChanged(title: String?) {
        Logger.e(this, "title changed: $title")
        titleListeners.forEach { it.onTitleChanged(title) }
    }

    fun runScript(script: String) {
        Logger.e(this, "runScript: $script")
        // The script is passed to loadUrl, so it only runs as script when written as a javascript:
        // URL.
        webView?.loadUrl(script)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Any state other than VISIBLE counts as hidden. The WebView is paused or resumed only
        // when this state flips, not on every callback.
        val hide = visibility != VISIBLE
        if (hidden != hide) {
            Logger.d(this, "onVisibilityChanged(hide = $hide)")
            webView?.let {
                if (hide) {
                    it.onPause()
                } else {
                    it.onResume()
                }
            }
            hidden = hide
        }
    }

    fun addJavascriptInterface(handler: Any, name: String) {
        webView?.let { webView ->
            if (jsInterfaces[name]?.let { it !== handler } != false) {
                jsInterfaces[name] = handler
                webView.addJavascriptInterface(handler, name)
            }
        }
    }

    fun evaluateScript(text: String) = webView?.let {
        WebViewScripts.evaluate(it, text)
    }

    fun setShouldOverrideUrlLoadingCallback(callback: (String) -> Boolean) {
        shouldOverrideUrlLoadingCallback = callback
    }

    fun setUrl(url: String?) {
        webView?.let {
            // A null or empty URL loads about:blank, which clears the page.
            val destination = if (url.isNullOrEmpty()) {
                "about:blank"
            } else {
                url
            }
            // Skips reloading when the WebView already shows this address, so calling setUrl(null)
            // twice loads about:blank only once.
            if (destination != it.url) {
                Logger.e(this, "set new url: $destination")
                it.loadUrl(destination)
            }
        }
    }

    companion object {
        /**
         * The WebView constructor can throw when the system WebView is unavailable. The exception
         * is logged and the widget carries on without a page.
         */
        private fun createWebView(context: Context): WebView? = try {
            WebView(context)
        } catch (e: Exception) {
            Logger.logException(context, e)
            null
        }
    }
}
