package com.talnemex.v3.contract

/** Signing up on the web page the config names. */
object SignUpWeb {
    interface View {
        fun showPageByUrl(url: String)
    }

    interface Presenter
}
