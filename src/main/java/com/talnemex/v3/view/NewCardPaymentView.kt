/*
 * Drives the card payment screen for the presenter: showPlan fills in the plan's name and price,
 * and showState picks the visible layout and loads the bank's page into the WebView. The retry
 * button reports back to the presenter, and close runs the callback the host passed in.
 */
package com.talnemex.v3.view

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.NewCardPayment
import com.talnemex.v3.presenter.NewCardPaymentPresenter

/**
 * The card payment page: the plan being paid for above the bank's page, with loading, error,
 * offline and completed states in place of the page.
 */
class NewCardPaymentView(
    private val web: WebView,
    private val productName: TextView,
    private val productPrice: TextView,
    private val productPeriod: View?,
    private val errorLayout: View,
    private val retryButton: View,
    private val noInternetStub: View?,
    private val completeLayout: View,
    private val chargeDetails: View?,
    private val trialDetails: View?,
    private val mainLayout: View,
    private val loadingInfo: View?,
    private val loadingLayout: View,
    private val close: () -> Unit
) : MvpView<NewCardPaymentPresenter>(), NewCardPayment.View {
    /** The phone's screen also names its overlay, which covers the page while it loads. */
    constructor(
        web: WebView, productName: TextView, productPrice: TextView, productPeriod: View?, errorLayout: View, retryButton: View,
        noInternetStub: View?, completeLayout: View, chargeDetails: View?, trialDetails: View?, mainLayout: View, loadingInfo: View?,
        loadingLayout: View, overlay: View?, close: () -> Unit
    ) : this(web, productName, productPrice, productPeriod, errorLayout, retryButton, noInternetStub, completeLayout, chargeDetails,
        trialDetails, mainLayout, overlay ?: loadingInfo, loadingLayout, close)


    /** What the screen shows. */
    sealed class State {
        object Loading : State()
        object Offline : State()
        object Error : State()
        object Complete : State()
        data class Page(val url: String) : State()
    }

    /**
     * The address last loaded, so that showing the same Page state again does not reload the page
     * and lose what the user typed into it.
     */
    private var loadedUrl: String? = null

    init {
        // The bank's page needs its scripts.
        web.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to a browser.
        web.webViewClient = WebViewClient()
        retryButton.setOnClickListener { presenter?.onRetryClick() }
    }

    fun showPlan(name: String?, price: String?) {
        productName.text = name
        productPrice.text = price
    }

    fun showState(state: State) {
        loadingLayout.visibility = if (state is State.Loading) View.VISIBLE else View.GONE
        // The loading info, or the phone's overlay that the second constructor passes in its
        // place, follows the loading layout.
        loadingInfo?.visibility = loadingLayout.visibility
        errorLayout.visibility = if (state is State.Error) View.VISIBLE else View.GONE
        noInternetStub?.visibility = if (state is State.Offline) View.VISIBLE else View.GONE
        completeLayout.visibility = if (state is State.Complete) View.VISIBLE else View.GONE
        // Each state makes only its own layout visible. For example, Offline hides the loading,
        // error, complete and page layouts and shows only the no-internet stub, if there is one.
        mainLayout.visibility = if (state is State.Page) View.VISIBLE else View.GONE
        if (state is State.Page && state.url != loadedUrl) {
            loadedUrl = state.url
            web.loadUrl(state.url)
        }
    }

    fun close() = close.invoke()
}
