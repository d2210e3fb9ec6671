/*
 * Loads the feedback form into an extended web view and reacts to its listeners. The progress
 * shows while progress is below 100. A page error swaps the web view for the no-internet message.
 * A finished page hides the progress and passes the url to the presenter.
 */
package com.talnemex.v3.view

import android.view.View
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.Feedback
import com.talnemex.widgets.ExtendedWebView

/**
 * Shows the feedback form in a web view, a progress bar while a page loads and the no-internet
 * message when the page fails to load.
 */
class FeedbackView(
    private val webView: ExtendedWebView,
    private val progress: View?,
    private val noInternetMessage: View?
) : MvpView<Feedback.Presenter>(), Feedback.View {

    init {
        noInternetMessage?.setVisible(false)
        webView.addProgressListener(object : ExtendedWebView.ProgressListener {
            override fun onProgressChanged2(progress: Int) {
                this@FeedbackView.progress?.setVisible(progress < 100)
            }
        })
        webView.addErrorListener(object : ExtendedWebView.ErrorListener {
            override fun onPageError() {
                noInternetMessage?.setVisible(true)
                webView.setVisible(false)
            }
        })
        webView.addPageFinishedListener { url ->
            progress?.setVisible(false)
            presenter?.onPageFinished(url)
        }
    }

    override fun showPageByUrl(url: String) {
        // Loading a new url undoes an earlier error, so a retry shows the web view again.
        noInternetMessage?.setVisible(false)
        webView.setVisible(true)
        progress?.setVisible(true)
        webView.setUrl(url)
    }
}
