/*
 * Loads the payment page the presenter names into a web view. showPage hides the no-page view and
 * shows the progress until the client's onPageFinished hides it. showNoPage swaps the progress for
 * the no-page view.
 */
package com.talnemex.v3.view

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.CashPayment

/** The cash payment's page in a web view, with its progress until the page is loaded. */
class CashPaymentView(
    private val webView: WebView,
    private val progress: View,
    private val noPageView: View,
    private val setTitle: (String) -> Unit
) : MvpView<CashPayment.Presenter>(), CashPayment.View {
    init {
        // Every page this view loads runs with JavaScript on.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
            }
        }
    }

    override fun showTitle(title: String) = setTitle(title)

    override fun showPage(url: String) {
        noPageView.visibility = View.GONE
        progress.visibility = View.VISIBLE
        webView.loadUrl(url)
    }

    override fun showNoPage() {
        progress.visibility = View.GONE
        noPageView.visibility = View.VISIBLE
    }
}
