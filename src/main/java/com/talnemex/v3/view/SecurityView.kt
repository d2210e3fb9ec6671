/*
 * Renders the security settings screen from a ScreenState and turns switch and button taps into
 * presenter calls. showState picks which of the loading, offline and content panels is visible,
 * and it pushes the SecurityStatus into the switches only when the status is CONTENT. Setting a
 * switch's checked state from code fires its listener. For that reason showContent raises
 * ignoreSwitches around its updates, so only user taps reach the presenter. The PIN-code validator
 * view is exposed for the presenter and is built on the given fragment manager.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentManager
import com.talnemex.androidtv.mvp.view.PinCodeValidatorView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.Security
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import com.talnemex.v3.items.SecurityStatus

class SecurityView(
        private val loadingIndicator: View,
        private val noInternet: View,
        private val contentLayout: View,

        private val pinSwitch: SwitchCompat,
        private val changePin: View,

        private val parentalControlTitle: View,
        private val parentalControlLayout: View,
        private val parentalControlSwitch: SwitchCompat,

        private val fingerprintLayout: View,
        private val fingerprintSwitch: SwitchCompat,
        private val fingerprintTitle: View,
        fragmentManager: FragmentManager
) : MvpView<Security.Presenter>(), Security.View {

    // Suppresses switch callbacks while the switches are updated from code
    private var ignoreSwitches = false

    override val pinCodeValidatorView = PinCodeValidatorView(fragmentManager)

    init {
        changePin.setOnClickListener {
            presenter?.changePin()
        }
        // Each switch maps a checked change to its enable or disable call; changes made while
        // ignoreSwitches is set are dropped.
        pinSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!ignoreSwitches) {
                if (isChecked) presenter?.enablePin()
                else presenter?.disablePin()
            }
        }
        parentalControlSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!ignoreSwitches) {
                if (isChecked) presenter?.enableParentalControl()
                else presenter?.disableParentalControl()
            }
        }
        fingerprintSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!ignoreSwitches) {
                if (isChecked) presenter?.enableFingerprint()
                else presenter?.disableFingerprint()
            }
        }
    }

    private fun showContent(status: SecurityStatus) {
        // Set first so the isChecked assignments below do not echo back as enable or disable
        // requests; it is cleared again at the end.
        ignoreSwitches = true
        pinSwitch.isChecked = status.pinEnabled
        // The change-PIN, parental control and fingerprint controls depend on the PIN. With
        // pinEnabled false they stay visible but disabled, while their checked values still mirror
        // the status.
        changePin.isEnabled = status.pinEnabled
        changePin.isClickable = status.pinEnabled
        parentalControlTitle.isEnabled = status.pinEnabled
        parentalControlSwitch.isEnabled = status.pinEnabled
        parentalControlSwitch.isChecked = status.parentalControlEnabled
        // Visibility follows support or availability, independent of the PIN; enabling is handled
        // separately by pinEnabled.
        parentalControlLayout.setVisible(status.parentalControlChangeSupported)
        parentalControlTitle.setVisible(status.parentalControlChangeSupported)
        fingerprintLayout.setVisible(status.fingerprintAvailable)
        fingerprintTitle.isEnabled = status.pinEnabled
        fingerprintSwitch.isEnabled = status.pinEnabled
        fingerprintSwitch.isChecked = status.fingerprintEnabled
        ignoreSwitches = false
    }

    override fun showState(state: ScreenState<SecurityStatus>) {
        loadingIndicator.setVisible(state.status == ScreenStatus.LOADING)
        noInternet.setVisible(state.status == ScreenStatus.OFFLINE)
        contentLayout.setVisible(state.status == ScreenStatus.CONTENT)
        // Content is applied only when the status is CONTENT and content is non-null. For example,
        // an OFFLINE state hides the content panel but leaves the switches holding their last
        // values.
        state.content?.takeIf { state.status == ScreenStatus.CONTENT }?.also { showContent(it) }
    }

}
