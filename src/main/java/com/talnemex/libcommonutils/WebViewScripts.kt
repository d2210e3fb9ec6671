package com.talnemex.libcommonutils

import android.webkit.WebView

/** Runs script text in a web view's page. */
object WebViewScripts {
    /** Evaluates the script on the page; its result is not needed. */
    fun evaluate(webView: WebView, script: String) {
        webView.evaluateJavascript(script, null)
    }
}
