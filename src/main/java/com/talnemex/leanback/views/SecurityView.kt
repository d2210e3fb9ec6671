/*
 * Drives a guided security settings screen. It builds rows from a presenter-supplied
 * SecurityStatus, forwards clicks to the presenter and changes the guidance description as focus
 * moves. showState rebuilds the whole action list on each call but reuses the same four
 * enabled/disabled sub-action instances, so onActionClick can recognise them. The title is set in
 * init and kept on every description change.
 */
package com.talnemex.leanback.views

import androidx.annotation.StringRes
import androidx.leanback.widget.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.androidtv.mvp.view.PinCodeValidatorView
import com.talnemex.v3.contract.SecurityPresenter2
import com.talnemex.v3.contract.SecurityViewContract
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import com.talnemex.v3.items.SecurityStatus

class SecurityView(screen: GuidedScreen) : GuidedMvpView<SecurityPresenter2>(screen), SecurityViewContract {

    /**
     * Each enabled/disabled choice carries its parent row's id, so focusing a choice shows the
     * parent's description, and clicks must be told apart by instance rather than id.
     */
    private val pinEnabledAction: GuidedAction = createTextAction(R.string.enabled) {
        id(ID_PIN_ENABLED)
    }

    private val pinDisabledAction: GuidedAction = createTextAction(R.string.disabled) {
        id(ID_PIN_ENABLED)
    }

    private val parentalControlEnabledAction: GuidedAction = createTextAction(R.string.enabled) {
        id(ID_PARENTAL_CONTROL_ENABLED)
    }

    private val parentalControlDisabledAction: GuidedAction = createTextAction(R.string.disabled) {
        id(ID_PARENTAL_CONTROL_ENABLED)
    }

    private val pinValidatorView = PinCodeValidatorView(screen.activity.supportFragmentManager)

    init {
        showDescription()
    }

    override fun getValidator() = pinValidatorView

    override fun onActionClick(action: GuidedAction) {
        // Sub-action instances are matched first and only then the id. ID_CHANGE_PIN reaches the
        // presenter, and everything else falls through to the base class, including the PIN and
        // parental-control parent rows.
        when (action) {
            pinEnabledAction -> presenter?.onPinEnabledClick()
            pinDisabledAction -> presenter?.onPinDisabledClick()
            parentalControlDisabledAction -> presenter?.onParentalControlDisabledClick()
            parentalControlEnabledAction -> presenter?.onParentalControlEnabledClick()

            else -> when (action.id) {
                ID_CHANGE_PIN -> presenter?.onChangePinClick()
                else -> super.onActionClick(action)
            }
        }
    }

    override fun onActionFocus(action: GuidedAction?) {
        // A null action or any other id yields null, which leaves only the security title in the
        // guidance.
        val descriptionRes = when (action?.id) {
            ID_PIN_ENABLED -> R.string.pin_code_description
            ID_PARENTAL_CONTROL_ENABLED -> R.string.parental_control_description
            else -> null
        }

        showDescription(descriptionRes)
    }

    override fun showState(state: ScreenState<SecurityStatus>) {
        // While loading, the list becomes a single progress row; otherwise null data leaves the
        // current actions untouched.
        if (state.status == ScreenStatus.LOADING) {
            screen.setActions(listOf(createProgressAction()))
        } else {
            state.data?.let { status ->
                screen.setActions(kotlin.collections.listOfNotNull(
                        createTextAction(R.string.pin_code) {
                            subActions(listOf(pinEnabledAction, pinDisabledAction))
                            description(status.isPinEnabled.toStatusLabel())
                            id(ID_PIN_ENABLED)
                        },
                        createTextAction(R.string.change_pin_code, status.isPinEnabled) {
                            id(ID_CHANGE_PIN)
                        },
                        if (status.isParentalControlSupported)
                            createTextAction(R.string.parental_control, status.isPinEnabled) {
                                subActions(listOf(parentalControlEnabledAction, parentalControlDisabledAction))
                                description(status.isParentalControlEnabled.toStatusLabel())
                                id(ID_PARENTAL_CONTROL_ENABLED)
                            }
                        else
                            null
                ))
            }
        }
    }

    /**
     * The title stays the security string; a null resource gives guidance with no description.
     */
    private fun showDescription(@StringRes desriptionRes: Int? = null) {
        screen.setGuidance(GuidanceData(
                resources.getString(R.string.security),
                desriptionRes?.let { resources.getString(it) }
        ))
    }

    private fun Boolean.toStatusLabel(): String = if (this)
        resources.getString(R.string.enabled)
    else
        resources.getString(R.string.disabled)

    companion object {
        private const val ID_CHANGE_PIN = 1L
        private const val ID_PIN_ENABLED = 2L
        private const val ID_PARENTAL_CONTROL_ENABLED = 3L
    }
}
