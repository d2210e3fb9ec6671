/*
 * Turns remote-control key events into channel-by-number navigation and profile switching for a TV
 * view. Digit key-downs feed a NumberInput, whose observed entries show a position toast and, once
 * complete, request the channel at that position and open it through the view's router. Key-ups
 * that RcuInteractor names go to the pin-code validator with the profile-switch interactor. The
 * result then selects the profile, asks for sign-in, or passes a switch request to the router.
 * Profile cache updates, subscribed at construction, refresh the view's profile.
 */
package com.talnemex.androidtv.mvp.presenter

import android.view.KeyEvent
import com.talnemex.androidtv.mvp.contracts.KeysHandlerView
import com.talnemex.api.Api
import com.talnemex.api.ApiHolder
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.utils.ChannelPositionToastHelper
import com.talnemex.leanback.utils.RcuInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.observeTask
import com.talnemex.mvp.tasks.requestTask
import com.talnemex.mvp.tasks.subscribeToTask
import com.talnemex.utils.AuthUtils
import com.talnemex.utils.Log
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.presenter.PinCodeValidatorPresenter
import core.common.domain.interactors.params.ChannelByPositionInteractor
import core.common.domain.interactors.profiles.ProfileSwitchInteractor
import core.common.tv.presentation.input.NumberInput

class KeysHandlerPresenter : MvpPresenter<KeysHandlerView>() {

    private val pinCodeValidator = PinCodeValidatorPresenter().also {
        bindPresenter(it) {
            pinCodeValidator()
        }
    }

    private val channelByPositionInteractor =
        ChannelByPositionInteractor { Api().getChannelByPosition(it) }

    private val profileUpdates = ProfileCache.instance.profileUpdates()

    private val profileSwitchInteractor = ProfileSwitchInteractor()

    private val numberInput = NumberInput()

    init {
        // Added with addTask in init rather than in onViewAttached, so one subscription is made
        // per presenter instead of one per view attach.
        addTask(profileUpdates.subscribeToTask(onNext = {
            withView { refreshProfile() }
        }))
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // This observation is registered again on each attach through addTaskToView, unlike the
        // profile subscription made once in init.
        addTaskToView(numberInput.observeTask { numEntered ->
            ChannelPositionToastHelper.showPosition(numEntered.position)
            if (numEntered.isComplete) {
                Log.d(this, "request channel for position: ${numEntered.position}")
                openChannel(numEntered.position)
            }
        })
    }

    /**
     * Digits are tried first, and the short-circuiting || means a consumed digit never reaches the
     * profile-switch check; true means one of them handled the event.
     */
    fun handleKeyEvent(event: KeyEvent) = handleDigitKey(event) || handleProfileSwitchKey(event)

    /**
     * Only the first key-down of a press counts; repeats from a held key have repeatCount above 0
     * and return false, so a held digit is entered once.
     */
    private fun handleDigitKey(event: KeyEvent) = if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
        val digit = mapKeyToDigit(event)
        if (digit != null) {
            numberInput.pressDigit(digit)
            true
        } else {
            false
        }
    } else {
        false
    }

    private fun handleProfileSwitchKey(event: KeyEvent): Boolean =
        if (event.action == KeyEvent.ACTION_UP) {
            val profileSwitchCode = RcuInteractor.getKeyName(event)
            profileSwitchCode?.let {
                pinCodeValidator.validatePinCode(profileSwitchInteractor, profileSwitchCode) { result ->
                    if (result?.success == true) {
                        currentView?.router?.selectProfile(result.profile?.name)
                        RcuInteractor.blinkKey(event)
                    } else if (!ApiHolder.SessionState.isLoggedIn()) {
                        AuthUtils.requestSignIn()
                    } else {
                        currentView?.router?.requestProfileSwitch(profileSwitchCode)
                    }
                }
                // True is returned once validation has been started, whatever result the callback
                // later receives.
                true
            } ?: false
        } else {
            false
        }

    private fun mapKeyToDigit(event: KeyEvent?): Int? = when (event?.keyCode) {
        KeyEvent.KEYCODE_0 -> 0
        KeyEvent.KEYCODE_1 -> 1
        KeyEvent.KEYCODE_2 -> 2
        KeyEvent.KEYCODE_3 -> 3
        KeyEvent.KEYCODE_4 -> 4
        KeyEvent.KEYCODE_5 -> 5
        KeyEvent.KEYCODE_6 -> 6
        KeyEvent.KEYCODE_7 -> 7
        KeyEvent.KEYCODE_8 -> 8
        KeyEvent.KEYCODE_9 -> 9
        else -> null
    }

    private fun openChannel(position: Int) {
        addTaskToView(channelByPositionInteractor.requestTask(position) {
            Log.d(this, "received channel: $it")
            ChannelPositionToastHelper.cancelToast()
            // When no channel comes back, only the toast is cancelled and nothing is opened.
            it?.let { dto ->
                val channel = ShortChannelItem.fromDto(dto)
                currentView?.router?.openContent(
                    ContentIdentity.fromId(channel.id),
                    channelRelatedInfo = channel
                )
            }
        })
    }
}
