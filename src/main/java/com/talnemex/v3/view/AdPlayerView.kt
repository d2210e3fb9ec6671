/*
 * Ties an ad web player to presenter attachment: it resumes on attach, pauses or stops on detach,
 * and receives each rendered state. With a null webView no holder is built, and every one of these
 * calls does nothing.
 */
package com.talnemex.v3.view

import android.view.View
import com.talnemex.ad.AdPlayerState
import com.talnemex.ad.AdWebPlayerHolder
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contracts.AdPlayer
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.ExtendedWebView

class AdPlayerView(
    webView: ExtendedWebView?,
    router: Router,
    loadingIndicator: View? = null
) : MvpView<AdPlayer.Presenter>(), AdPlayer.View {

    private val holder = webView?.let {
        AdWebPlayerHolder(router, webView, loadingIndicator, true)
    }

    override fun onPresenterAttached() {
        super.onPresenterAttached()
        holder?.resume()
    }

    override fun onPresenterDetached() {
        super.onPresenterDetached()
        holder?.pauseOrStop()
    }

    override fun renderState(state: AdPlayerState) {
        holder?.setState(state)
    }
}
