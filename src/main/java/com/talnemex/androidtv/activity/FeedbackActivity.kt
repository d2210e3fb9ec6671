/*
 * Shows the feedback page in a web view. FeedbackPresenter drives a FeedbackView that owns the web
 * view, the progress indicator and the offline message.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.leanback.R
import com.talnemex.v3.presenter.FeedbackPresenter
import com.talnemex.v3.view.FeedbackView
import com.talnemex.widgets.ExtendedWebView

class FeedbackActivity : MvpActivity<FeedbackPresenter, FeedbackView>() {
    override fun createPresenter() = FeedbackPresenter()

    override fun createView(): FeedbackView {
        setContentView(R.layout.activity_simple_web_view)
        return FeedbackView(
                webView = findViewById(R.id.webView),
                progress = findViewById(R.id.progress),
                noInternetMessage = findViewById(R.id.noInternetView))
    }

    // Let the web view handle back navigation first; close the screen only if it can't
    override fun onBackPressed() {
        // A missing web view gives null, which is not true, so the screen closes just as it does
        // when goBack reports false.
        if (findViewById<ExtendedWebView>(R.id.webView)?.goBack() != true) {
            super.onBackPressed()
        }
    }
}
