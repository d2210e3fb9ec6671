/*
 * Runs an ad player inside a web view and keeps one volatile state that either holds an active ad
 * or does not. Page errors, intercepted link loads and JavaScript calls through the "adHost"
 * bridge all feed into this state. Bridge events go through onAdEvent on the UI thread, which
 * forwards them to the active state or to the pause, resume and link handling. setState is the
 * only place that applies a state change to the views: with no active ad it hides and unloads the
 * page, otherwise it updates visibility, reloads only on a URL change and sends maximize or
 * minimize scripts.
 */
package com.talnemex.ad

import android.view.View
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.libcommonutils.AnalyticsSender as Broadcasts
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.utils.Logger
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.ExtendedWebView
import com.talnemex.utils.ViewUtils

class AdWebPlayerHolder(
    private val router: Router,
    private val webView: ExtendedWebView,
    private val container: View?,
    private val showOnStart: Boolean
) {
    @Volatile
    private var state: AdPlayerState? = null

    init {
        webView.addErrorListener(object : ExtendedWebView.ErrorListener {
            override fun onPageError() {
                withAdState { it.onAdEnded() }
            }
        })
        // Every URL load the page attempts is reported as handled, so the web view never navigates
        // itself; the link opens externally instead.
        webView.setShouldOverrideUrlLoadingCallback {
            openExternalLink(it)
            true
        }
        webView.addJavascriptInterface(JsInterface(), "adHost")
    }

    /**
     * Perform action on ad only if in the ad is in proper state
     * @param block Action which will be performed
     */
    private fun withAdState(block: (adState: AdPlayerState.Active) -> Unit) =
        (state as? AdPlayerState.Active)?.apply(block)

    /**
     * Pause ad and open URL externally (probably in browser)
     * @param url URL to open
     */
    private fun openExternalLink(url: String, openInBrowser: Boolean = false) {
        // With no started activity, nothing happens, not even the pause.
        LastStartedActivityLink.currentActivity()?.let {
            pauseAd()
            UrlContentHelper.openUrl(it, url, openInBrowser, onOpened = { }, onFailed = { })
        }
    }

    /**
     * The bridge calls this off the UI thread, so the work is posted to the UI thread before it
     * touches state or views; null or unknown events fall through the when and are ignored.
     */
    private fun onAdEvent(event: String?, adUrl: AdUrl?) {
        ThreadUtils.runOnUiThread {
            when (event) {
                "adItemStarted" -> withAdState { it.onItemStarted() }
                "adItemFinished" -> withAdState { it.onItemFinished() }
                "adFinished" -> {
                    Broadcasts.send(AnalyticsEvents.adFinished())
                    withAdState { it.onAdEnded() }
                }
                "adClick" -> adUrl?.url?.let { url ->
                    openExternalLink(url, adUrl.openExternal ?: false)
                }
                "assistedAutoplay" -> resumeAd()
                "disableAdsClick" -> {
                    pauseAd()
                    router.disableAds()
                }
                "adItemError" -> withAdState { it.onItemFinished() }
                "adError" -> withAdState { it.onAdEnded() }
            }
        }
    }

    /**
     * Pause ad
     */
    private fun pauseAd() {
        (state as? AdPlayerState.Active)
            ?.takeIf { !it.isPaused }
            ?.let { adState ->
                Logger.debug(this, "pauseAd")
                webView.runScript("javascript:window.adClient.pause();")
                // Storing the paused copy makes a second pauseAd call skip the script, because of
                // the takeIf check above.
                setState(adState.copy(isPaused = true))
            }
    }

    /**
     * Show webView if it's was hidden and resume the current video
     * @return **true** if there is an adsState and ads was resumed
     */
    private fun resumeAd(): Boolean {
        // The resume script and showWebView run for any active state, but onItemStarted and the
        // unpaused copy run only when the ad was paused, so repeated resumes call onItemStarted
        // once per pause.
        state
            .let { it as? AdPlayerState.Active }
            ?.apply {
                webView.runScript("javascript:window.adClient.resume();")
                showWebView()
                if (isPaused) {
                    onItemStarted()
                    setState(copy(isPaused = false))
                }

            }
        // True whenever an active state exists afterwards, whether or not it had been paused.
        return state is AdPlayerState.Active
    }

    /**
     * Immediately show a web view if it is hidden
     */
    private fun showWebView() {
        if (!ViewUtils.isVisible(webView)) {
            Logger.debug(this, "showWebView")
            ViewUtils.setVisible(webView, true)
            webView.requestFocus()
        }
    }

    /**
     * Hide WebView and stop ad player
     */
    private fun stopAd() {
        Logger.debug(this, "stopAd -> update(AdPlayerState.Idle())")
        setState(AdPlayerState.Idle())
    }

    fun pauseOrStop() {
        // Only a visible active ad is paused; a hidden active ad or a null or non-active state is
        // switched to Idle.
        if ((state as? AdPlayerState.Active)?.isHidden == false) {
            pauseAd()
        } else {
            stopAd()
        }
    }

    fun resume() {
        resumeAd()
    }

    fun setState(newState: AdPlayerState) {
        // An equal state is skipped entirely, so re-sending a matching copy triggers no view
        // changes or scripts.
        if (state != newState) {
            val oldState = state
            state = newState
            val newAdState = newState as? AdPlayerState.Active
            Logger.verbose(this, newState)
            // Any non-active state, Idle included, hides the web view, clears its URL and hides
            // the container.
            if (newAdState == null) {
                ViewUtils.setHidden(webView, true)
                webView.setUrl(null)
                container?.let { ViewUtils.setVisible(it, false) }
            } else {
                val prevAdState = oldState as? AdPlayerState.Active
                // When showOnStart is false, visibility is left alone here; getParams shows the
                // web view once the page asks for its params.
                if (showOnStart) {
                    if (newAdState.isHidden) {
                        ViewUtils.setHidden(webView, true)
                    } else {
                        showWebView()
                    }
                }
                // The container is visible exactly when the active ad is hidden.
                container?.let { ViewUtils.setVisible(it, newAdState.isHidden) }
                if (prevAdState?.url != newAdState.url) {
                    webView.setUrl(newAdState.url)
                }
                // The size script is sent on first activation or when isMaximized flips; for
                // example, Active to Active with the same flag sends nothing.
                if (prevAdState == null || prevAdState.isMaximized != newAdState.isMaximized) {
                    webView.runScript(
                        if (newAdState.isMaximized) "javascript:window.adClient.maximize();"
                        else "javascript:window.adClient.minimize();"
                    )
                }
            }
        }
    }

    inner class JsInterface {
        private val gson = Gson()

        @JavascriptInterface
        fun getParams(): String? {
            if (!showOnStart) {
                // Bridge methods run off the UI thread, so showing the view is posted to the web
                // view.
                webView.post { showWebView() }
            }
            return try {
                // With no active ad, params is null and Gson serialises it as the string "null".
                gson.toJson((state as? AdPlayerState.Active)?.params)
                    .also {
                        ThreadUtils.runOnUiThread {
                            withAdState { adState ->
                                adState.onParamsLoaded()
                            }
                        }
                    }
            } catch (e: Exception) {
                Logger.error(this, e)
                // A serialisation failure ends the ad and returns null to the page.
                ThreadUtils.runOnUiThread { withAdState { it.onAdEnded() } }
                null
            }
        }

        @JavascriptInterface
        fun postEvent(event: String?, data: String?) {
            Logger.verbose(this) { "postEvent $event $data" }
            // Null or malformed JSON gives a null adUrl, but the event is still dispatched.
            val adUrl = try {
                if (data != null) gson.fromJson(data, AdUrl::class.java) else null
            } catch (e: Exception) {
                Logger.error(this, e)
                null
            }
            onAdEvent(event, adUrl)
        }
    }

}
