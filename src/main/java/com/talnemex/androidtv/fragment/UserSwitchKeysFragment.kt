package com.talnemex.androidtv.fragment

import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.talnemex.androidtv.core.KeysHandler
import com.talnemex.androidtv.mvp.presenter.KeysHandlerPresenter

/**
 * A fragment without a view, added to every TV activity: channel number keys and the profile
 * switch keys go to [KeysHandlerPresenter].
 */
class UserSwitchKeysFragment : Fragment(), KeysHandler {
    private val presenter = KeysHandlerPresenter()

    override fun dispatchKeyEvent(event: KeyEvent): Boolean = presenter.handleKeyEvent(event)

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }
}
