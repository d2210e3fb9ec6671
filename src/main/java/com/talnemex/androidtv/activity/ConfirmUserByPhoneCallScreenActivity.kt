/*
 * Hosts the screen that confirms a user by phone call. The presenter gets the phone and password
 * from the intent extras and a silent-push waiting timeout from the config store. The view is
 * bound to the layout's labels, loading layout, cancel overlay with its yes and no buttons, and a
 * router. Back presses are offered to the view first.
 */
package com.talnemex.androidtv.activity

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.ConfirmUserByPhoneCallView
import com.talnemex.leanback.R
import com.talnemex.utils.AppServices
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ConfirmUserByPhoneCallScreenPresenter

/**
 * The activity to view confirmation user by phone call screen. Required parameters in the [Intent]:
 * - "phone"
 * - "password"
 */
class ConfirmUserByPhoneCallScreenActivity : MvpActivity<ConfirmUserByPhoneCallScreenPresenter, ConfirmUserByPhoneCallView>() {

    /**
     * Both extras are required; a missing "phone" or "password" throws NullPointerException here.
     */
    override fun createPresenter(): ConfirmUserByPhoneCallScreenPresenter = ConfirmUserByPhoneCallScreenPresenter(
        phone = intent.extras?.getString("phone")!!,
        password = intent.extras?.getString("password")!!,
        silentPushWaitingTimeout = AppServices.ConfigStore.getInstance().silentPushWaitingTimeoutMs
    )

    override fun createView(): ConfirmUserByPhoneCallView {
        setContentView(R.layout.activity_confirm_user_call)
        return ConfirmUserByPhoneCallView(
            findViewById<TextView>(R.id.phone),
            findViewById<TextView>(R.id.error),
            findViewById<TextView>(R.id.completed),
            findViewById<LinearLayout>(R.id.loadingLayout),
            findViewById<LinearLayout>(R.id.cancelOverlayLayout),
            findViewById<Button>(R.id.yesCancelOverlayButton),
            findViewById<Button>(R.id.noCancelOverlayButton),
            RouterImpl(this)
        )
    }

    override fun onBackPressed() {
        // super.onBackPressed runs only when view is null or handleBackPressed yields null; any
        // non-null result, including false, consumes the press.
        view?.handleBackPressed() ?: super.onBackPressed()
    }
}
