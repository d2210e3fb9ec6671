package com.talnemex.v3.view

import android.databinding.ObservableField
import com.talnemex.v3.contract.SignUpWeb

/** The web sign-up page's model: holds the page address the presenter names. */
class SignUpWebView(viewContext: ViewContext) : ObservableView<SignUpWeb.Presenter>(viewContext), SignUpWeb.View {
    val pageUrl = ObservableField<String>()

    override fun showPageByUrl(url: String) {
        pageUrl.set(url)
    }
}
