package com.talnemex.androidtv.mvp.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ConfirmUserByPhoneCall
import com.talnemex.v3.contract.ConfirmUserByPhoneCallScreen.State
import com.talnemex.v3.navigation.Router

/**
 * The TV screen of the confirmation by phone call: the phone to call from, a loading row while the
 * call is awaited, an error or a completed line, and an overlay asking whether to cancel the
 * registration.
 */
class ConfirmUserByPhoneCallView(
    private val phoneView: TextView,
    private val errorView: TextView,
    private val completedView: TextView,
    private val loadingLayout: LinearLayout,
    private val cancelOverlayLayout: LinearLayout,
    yesCancelOverlayButton: Button,
    noCancelOverlayButton: Button,
    private val router: Router
) : MvpView<ConfirmUserByPhoneCall.Presenter>(), ConfirmUserByPhoneCall.View {

    private var state = State.Idle

    init {
        cancelOverlayLayout.visibility = View.GONE
        yesCancelOverlayButton.setOnClickListener {
            cancelOverlayLayout.visibility = View.GONE
            presenter?.cancelRegistration()
        }
        noCancelOverlayButton.setOnClickListener { cancelOverlayLayout.visibility = View.GONE }
        errorView.setOnClickListener { presenter?.retry() }
    }

    override fun showState(state: State, phone: String) {
        this.state = state
        phoneView.text = phone
        loadingLayout.visibility = if (state == State.Loading) View.VISIBLE else View.GONE
        errorView.visibility = if (state == State.Error) View.VISIBLE else View.GONE
        completedView.visibility = if (state == State.Completed) View.VISIBLE else View.GONE
    }

    override fun goToMainPage() {
        router.resumeMain()
    }

    override fun goToSignIn() {
        router.signIn(phoneView.text?.toString())
        router.goBack()
    }

    /**
     * Back closes an open cancel overlay, or opens it while the registration is not completed;
     * null once it is, so the activity goes back as usual.
     */
    fun handleBackPressed(): Unit? = when {
        cancelOverlayLayout.visibility == View.VISIBLE -> {
            cancelOverlayLayout.visibility = View.GONE
        }
        state == State.Completed -> null
        else -> {
            cancelOverlayLayout.visibility = View.VISIBLE
        }
    }
}
