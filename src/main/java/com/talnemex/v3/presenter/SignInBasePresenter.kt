package com.talnemex.v3.presenter

import android.content.Intent
import androidx.core.os.bundleOf
import com.talnemex.app.Page
import com.talnemex.api.HttpError
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.features.auth.AuthManager
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.Navigator
import com.talnemex.utils.PageUtil
import com.talnemex.v3.contract.SignInBase
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.utils.UsernameField

/**
 * The common part of the sign-in screens: the username and password fields, and the sign-in by
 * password through [AuthManager]. With [showMainPageWhenComplete] the main page opens after a
 * successful sign-in; the screen closes either way.
 */
abstract class SignInBasePresenter<V : SignInBase.View>(
    private val showMainPageWhenComplete: Boolean = false
) : MvpPresenter<V>(), SignInBase.Presenter {

    protected val usernameField: UsernameField = UsernameField(
        onTextChanged = { passwordPresenter.cleanError() },
        onUpdateAvailability = { onAvailabilityChanged(it) },
        taskRunnableContext = { it.runTask() }
    )

    protected val phonePresenter: PhoneOrEmailPresenter
        get() = usernameField.phoneOrEmailPresenter

    protected val passwordPresenter: TextInputPresenter = TextInputPresenter(null)

    /** A code read from an SMS is the password: it is filled in and the user signed in. */
    protected val smsCodeInteractor = SmsCodeInteractor { code ->
        passwordPresenter.setText(code)
        signIn()
    }

    init {
        bindChild(usernameField.phoneOrEmailPresenter) { phoneInput() }
        bindChild(passwordPresenter) { passwordInput() }
        passwordPresenter.setOnEditCompleteListener { signIn() }
        // A sign-in made on a page opened from here (an account confirmed by its code or call) closes it too
        addTask(AuthStatus.observeNeedAuth().filter { !it }.toTask { withView { close() } })
    }

    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract> bindChildTo(
        childPresenter: Presenter,
        findView: V.() -> ChildViewContract?
    ): Presenter = bindChild(childPresenter, findView)

    override fun signIn() {
        val username = AnalyticsTracker.normalize(usernameField.username)
        val password = passwordPresenter.text
        when {
            username.isBlank() -> phonePresenter.showError(R.string.invalid_phone_error)
            password.isBlank() -> passwordPresenter.setError(R.string.write_valid_password)
            else -> {
                postWithView { showProgress() }
                AuthManager.signInByPassword(username, password).toCompletableTask(
                    { error ->
                        postWithView { hideProgress() }
                        if (!handleSendError(error)) {
                            showError(R.string.failed_to_connect, error.message ?: "")
                        }
                    },
                    {
                        postWithView { hideProgress() }
                        if (showMainPageWhenComplete) {
                            PageUtil.showMainPage()
                        }
                        postWithView { close() }
                    }
                ).runTask()
            }
        }
    }

    /** Credentials picked from the saved ones are filled in and used to sign in. */
    override fun handleActivityResult(data: Intent) {
        SmartLock.parseCredentialFromIntent(data)?.let {
            usernameField.setUsername(it.phone)
            passwordPresenter.setText(it.password)
            signIn()
        }
    }

    protected open fun onAvailabilityChanged(availability: UserAvailabilityItem) {}

    /** A new password is on its way: the old one and any error go. */
    protected open fun onSendPasswordStarted() {
        cleanPasswordAndError()
    }

    protected fun cleanPasswordAndError() {
        passwordPresenter.clean()
        passwordPresenter.cleanError()
        phonePresenter.cleanError()
    }

    /** Shows the errors a field can explain; false for the others. */
    protected fun handleSendError(error: Throwable): Boolean = when {
        ConnectionManager.isOffline() -> {
            phonePresenter.showError(R.string.no_internet_connection)
            true
        }
        (error as? HttpError)?.hasStatus(429) == true -> {
            phonePresenter.showError(R.string.too_many_tries)
            true
        }
        // An account not confirmed yet goes to its confirmation: by a phone call where the config says so, else by a code.
        HttpError.hasError(error, "user_not_confirmed") -> {
            val username = AnalyticsTracker.normalize(usernameField.username)
            if (ConfigManager.getInstance().config.resetConfirmation.byPhoneCall())
                Navigator.navigate(Page.CONFIRM_USER_CALL, bundleOf("phone" to username, "password" to passwordPresenter.text))
            else Navigator.navigate(Page.SIGN_IN_USER_NOT_CONFIRMED, bundleOf("phone_or_email" to username,
                "password" to passwordPresenter.text, "username_type" to AnalyticsTracker.typeOf(username)))
            true
        }
        (error as? HttpError)?.hasStatus(401) == true || (error as? HttpError)?.hasStatus(400) == true -> {
            passwordPresenter.setError(R.string.write_valid_password)
            true
        }
        else -> false
    }

    protected fun showError(titleRes: Int, messageRes: Int) {
        showError(titleRes, applicationContext.getString(messageRes))
    }

    protected fun showError(titleRes: Int, message: String) {
        postWithView { showError(titleRes, message) }
    }

    override fun onDestroy() {
        super.onDestroy()
        usernameField.onDestroy()
    }

    /** Hands a received confirmation code on. */
    class SmsCodeInteractor(private val onCode: (String) -> Unit) {
        fun submitCode(code: String) = onCode(code)
    }
}
