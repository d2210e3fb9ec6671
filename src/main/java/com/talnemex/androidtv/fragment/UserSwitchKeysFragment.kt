package com.talnemex.androidtv.fragment

import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.talnemex.androidtv.core.KeysHandler
import com.talnemex.androidtv.mvp.contracts.KeysHandlerView
import com.talnemex.androidtv.mvp.presenter.KeysHandlerPresenter
import com.talnemex.androidtv.mvp.view.PinCodeValidatorView
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl

/**
 * A fragment without a view, added to every TV activity: channel number keys and the profile
 * switch keys go to [KeysHandlerPresenter].
 */
class UserSwitchKeysFragment : Fragment(), KeysHandler {
    private val presenter = KeysHandlerPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        val pinCodeValidatorView = PinCodeValidatorView(activity.supportFragmentManager)
        presenter.attachView(object : KeysHandlerView {
            override val router: Router = RouterImpl(activity)

            // The screens observe the current profile themselves and redraw on a switch.
            override fun refreshProfile() = Unit

            override fun pinCodeValidator() = pinCodeValidatorView
        })
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean = presenter.handleKeyEvent(event)

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }
}
