/*
 * Keeps the state of a phone-or-email input and checks with the server whether the typed name is
 * available. Text changes from the presenter go to a debounced listener, and losing focus also
 * starts a check. A check builds a Task around AnalyticsTracker.checkUserAvailability and hands it
 * to taskRunnableContext to run. The answer is cached in lastAvailability, keyed by name, so
 * checking the same text again is answered without a request. onDestroy must be called to dispose
 * the debouncer.
 */
package com.talnemex.v3.utils

import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.utils.AppSettings
import com.talnemex.utils.DebounceTextChangeListener
import com.talnemex.utils.Log
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.presenter.PhoneOrEmailPresenter

class UsernameField(
    private val onTextChanged: () -> Unit,
    private val onUpdateAvailability: (UserAvailabilityItem) -> Unit,
    private val taskRunnableContext: (Task) -> Unit
) {
    /**
     * Read once when the field is created.
     */
    private val minLength: Int = AppSettings.getLimits().getPasswordMin()
    var lastAvailability: UsernameAvailabilityState? = null
        private set

    /**
     * Always the presenter's live text; nothing is stored here.
     */
    val username: String
        get() = phoneOrEmailPresenter.text
    /**
     * Must be initialised before phoneOrEmailPresenter, because the presenter's text callback
     * calls it. The lambda supplies the current text to the debouncer.
     */
    private val signInTextChangeListener: DebounceTextChangeListener =
        AnalyticsTracker.createDebounceTextChangeListener({ username }) { s: String ->
            checkAvailability(s)
        }

    private val onUsernameFieldFocusLost: () -> Unit = { checkUsername() }

    val phoneOrEmailPresenter: PhoneOrEmailPresenter =
        PhoneOrEmailPresenter(object : PhoneOrEmailPresenter.OnTextChangeListener {
            override fun onTextChange() {
                signInTextChangeListener.onTextChanged()
                onTextChanged()
            }
        }).apply {
            setOnFocusChangedListener(object : PhoneOrEmailPresenter.OnFocusChangedListener {
                override fun onFocusChanged(hasFocus: Boolean) {
                    if (!hasFocus) {
                        onUsernameFieldFocusLost()
                    }
                }
            })
        }

    fun onDestroy() {
        signInTextChangeListener.dispose()
    }

    fun checkUsername(
        onChecked: (UserAvailabilityItem) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        checkAvailability(username, onChecked, onError)
    }

    /**
     * True whenever nothing is cached, because a null key never equals the text.
     */
    fun isUsernameChanged(): Boolean = lastAvailability?.phoneOrEmail != username

    fun resetLastAvailability() {
        lastAvailability = null
    }

    fun setUsername(value: String) {
        phoneOrEmailPresenter.updateText(value)
    }

    fun suggestUsername() {
        phoneOrEmailPresenter.setSuggestion(AnalyticsTracker.formatSuggestion(AppSettings.getLimits().getUsernameSuggestion()))
    }

    /**
     * For example, with minLength 6, "abc" fails and "abcdef" passes.
     */
    fun isLengthValid(): Boolean = username.isNotBlank() && username.length >= minLength

    private fun checkAvailability(
        username: String,
        onChecked: (UserAvailabilityItem) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        // Nothing is typed yet: there is no name to ask the server about.
        if (username.isEmpty()) return
        // On a cache hit only onChecked runs. onUpdateAvailability is not called again and no
        // request is sent.
        lastAvailability?.let {
            if (username == it.phoneOrEmail) {
                return onChecked(it.availability)
            }
        }
        taskRunnableContext(
            requestAvailability(
                username,
                { availability ->
                    updateAvailabilityState(username, availability)
                    // Runs after the cache and text are updated, so callbacks see the new state.
                    onChecked(availability)
                },
                onError
            )
        )
    }

    private fun updateAvailabilityState(username: String, newAvailability: UserAvailabilityItem) {
        // An answer equal to the cached one changes nothing and notifies no listener.
        if (lastAvailability?.availability != newAvailability) {
            // For any type other than UNKNOWN, the server's phoneOrEmail replaces the typed text
            // and becomes the cache key. For example, typed A with server value B of a known type
            // leaves the field showing B, so a later check of B hits the cache.
            val phoneOrEmail = newAvailability.phoneOrEmail
                .takeIf { newAvailability.type != UserAvailabilityItem.Type.UNKNOWN }
            val resultUsernamePhoneOrEmail = phoneOrEmail ?: username

            if(phoneOrEmail != null){
                phoneOrEmailPresenter.updateText(phoneOrEmail)
            }
            lastAvailability = UsernameAvailabilityState(resultUsernamePhoneOrEmail, newAvailability)
            onUpdateAvailability(newAvailability)
        }
    }

    /**
     * Errors and successes are logged and then forwarded. The Task only runs once
     * taskRunnableContext executes it.
     */
    private fun requestAvailability(
        username: String,
        onSuccess: (UserAvailabilityItem) -> Unit,
        onError: (Throwable) -> Unit
    ): Task = AnalyticsTracker.checkUserAvailability(username).toTask(
        { error ->
            Log.v(this, "user availability error=$error")
            onError(error)
        },
        { response ->
                Log.v(this, "user availability response.data.available=${response.available}")
                onSuccess(response)
        }
    )

    /**
     * One cache entry: the name that was checked and the server's answer for it.
     */
    class UsernameAvailabilityState(val phoneOrEmail: String, val availability: UserAvailabilityItem)
}
