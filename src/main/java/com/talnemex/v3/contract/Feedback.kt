package com.talnemex.v3.contract

/** The feedback form: a web page that files a ticket. */
object Feedback {
    interface View {
        fun showPageByUrl(url: String)
    }

    interface Presenter {
        fun onPageFinished(url: String?)
    }
}
