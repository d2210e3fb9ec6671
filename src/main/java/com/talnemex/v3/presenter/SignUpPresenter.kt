/*
 * Runs a sign-up screen with three steps: credentials input, EULA acceptance and user
 * confirmation. The current step is held in a private state field, and UpdateViewState reads it to
 * decide what the view shows. Edits in the username and password fields call back into the
 * presenter, which enables or disables the continue button. continueToEula checks the password and
 * the username's availability before moving to EULA acceptance, and acceptEula then sends the
 * sign-up request. Because view output is only refreshed by updateViewState, each change of state
 * must be followed by a call to it.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.AsyncResult
import com.talnemex.mvp.tasks.toActionTask
import com.talnemex.mvp.tasks.toInteractorTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AnalyticsTracker
import com.talnemex.utils.AppSettings
import com.talnemex.utils.EulaProvider
import com.talnemex.utils.InputHelper
import com.talnemex.utils.Log
import com.talnemex.v3.contract.SignUpPresenterContract
import com.talnemex.v3.contract.SignUpView
import com.talnemex.v3.interactors.core.AuthConfigInteractor
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.utils.PasswordField
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.utils.UsernameField
import com.talnemex.api.SignUpApi
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.leanback.R
import rx.Single

class SignUpPresenter(
    private val predefinedPhone: String?
) : MvpPresenter<SignUpView>(),
    SignUpPresenterContract {
    private enum class State {
        CREDENTIALS_INPUT,
        USER_CONFIRMATION,
        EULA_ACCEPTANCE
    }

    /**
     * The callable reads AppSettings each time the interactor runs, so every updateViewState
     * renders with the config as it is at that moment, while authConfig below keeps the value read
     * at construction.
     */
    private val configInteractor =
        AuthConfigInteractor<AuthConfigItem, NoParams> { Single.fromCallable { AppSettings.getAuthConfig() } }
    private val authConfig: AuthConfigItem = AppSettings.getAuthConfig()
    private val authType: AuthConfigItem.AuthType = authConfig.authType
    private val smartLock: SmartLock = SmartLock(applicationContext)
    /**
     * The callbacks handle text changes, availability results and running the field's tasks only
     * while a view is attached; the child presenter is bound to the view's usernameInput.
     */
    private val usernameField: UsernameField = UsernameField(
        {
            onUsernameTextChanged()
        },
        {
            onUpdateAvailability(it)
        },
        {
            runWhileViewAttached(it)
        }
    ).also { field ->
        bindChild(field.phoneOrEmailPresenter) { usernameInput() }
    }
    private val passwordField: PasswordField =
        PasswordField(appResources) { onPasswordTextChanged() }
            .also { field -> bindChild(field.getPasswordPresenter()) { passwordInput() } }
    /**
     * continueToEula moves this to EULA_ACCEPTANCE and showUserConfirmation to USER_CONFIRMATION;
     * resetForm returns it to CREDENTIALS_INPUT.
     */
    private var state: State = State.CREDENTIALS_INPUT

    init {
        // An empty predefined phone is treated like null, so the username field stays blank.
        predefinedPhone?.takeIf { it.isNotEmpty() }?.also {
            Log.debug(this, "predefinedPhone=$it")
            usernameField.setUsername(it)
        }
    }

    override fun onViewStopped() {
        InputHelper.handleViewStopped(usernameField.username)
    }

    fun cancelRegistration() {
        // Past the first step, a sign-up may already have been sent, so the view asks for
        // confirmation instead of cancelling at once.
        if (state != State.CREDENTIALS_INPUT) {
            postWithView { showCancelRegistrationDialog() }
        } else {
            onCancel()
        }
    }

    override fun continueToEula() {
        val isPasswordValid = passwordField.validate()
        if (!isPasswordValid) {
            passwordField.showValidationError()
        }
        // The username is checked only after the password passes, so a bad password never starts
        // an availability lookup.
        if (isPasswordValid) {
            validateUsernameOrShowError({
                state = State.EULA_ACCEPTANCE
                updateViewState()
                updateContinueButton()
            },
                {
                    updateContinueButton()
                }
            )
        }
    }

    override fun onCancel() {
        InputHelper.handleCancel()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // A username entered before the view attached, such as a predefined phone, is checked
        // again. Either outcome only refreshes the continue button.
        if (usernameField.username.isNotEmpty()) {
            validateUsernameOrShowError({
                updateContinueButton()
            },
                {
                    updateContinueButton()
                }
            )
        }

        updateViewState()
        updateContinueButton()
    }

    override fun acceptEula() {
        // Consent is sent as false when no view is attached. The availability type comes from the
        // last lookup and may be null.
        runWhileViewAttached(
            SignUpApi.signUp(
                AnalyticsTracker.normalizeUsername(usernameField.username),
                passwordField.getPassword(),
                usernameField.lastAvailability?.availability?.type,
                viewContract?.isConsentChecked() ?: false
            )
                .toActionTask(
                    SignUpApi,
                    {
                        showSignUpError(it)
                    },
                    {
                        showUserConfirmation()
                    }
                )
        )
    }

    override fun onViewDestroyed() {
        InputHelper.handleViewDestroyed(usernameField.username)
    }

    private fun resetForm() {
        usernameField.phoneOrEmailPresenter.clear()
        passwordField.getPasswordPresenter().clear()
        state = State.CREDENTIALS_INPUT
        updateViewState()
    }

    /**
     * With PHONE auth, an EMAIL availability result gives false, so validateUsernameOrShowError
     * suggests a username instead of calling onSuccess. USERNAME auth accepts any type, including
     * null.
     */
    private fun matchesAuthType(type: UserAvailabilityItem.Type?) = when (authType) {
        AuthConfigItem.AuthType.USERNAME -> true
        AuthConfigItem.AuthType.PHONE -> type == UserAvailabilityItem.Type.MSISDN
        AuthConfigItem.AuthType.EMAIL -> type == UserAvailabilityItem.Type.EMAIL
        else -> false
    }

    /**
     * Only the username's length is checked here and not its availability, so the button can be
     * enabled for a taken name. continueToEula runs the full check.
     */
    private fun hasValidFields() = usernameField.isLengthValid() && passwordField.validate()

    private fun onPasswordTextChanged() {
        updateContinueButton()
    }

    private fun onUpdateAvailability(item: UserAvailabilityItem) {
        // An unavailable name of UNKNOWN type is not reported here; validateUsernameOrShowError
        // handles it by suggesting a username.
        if (!item.isAvailable && item.type != UserAvailabilityItem.Type.UNKNOWN) {
            Log.debug(this, "username already registered")
            showUsernameAlreadyRegistered(item.type)
        }
    }

    private fun onUsernameTextChanged() {
        updateContinueButton()
    }

    private fun showSignUpError(error: Throwable) {
        // A 429 response and offline errors are shown on the username input, and other ApiErrors
        // open the view's general sign-up error. Any other throwable leaves the screen unchanged.
        when (error) {
            is ApiError -> {
                // 429: too many requests
                if (error.hasStatusCode(429)) {
                    usernameField.phoneOrEmailPresenter.showError(R.string.too_many_tries)
                } else {
                    postWithView { showSignUpError() }
                }
            }
            is OfflineError -> {
                usernameField.phoneOrEmailPresenter.showError(R.string.no_internet_connection)
            }
            else -> {
            }
        }
    }

    private fun showUserConfirmation() {
        // The state is set before the save, so either outcome's updateViewState renders the
        // confirmation step.
        state = State.USER_CONFIRMATION
        runWhileViewAttached(
            smartLock.saveCredentials(usernameField.username, passwordField.getPassword())
                .toTask({
                    updateViewState()
                },
                    {
                        // When SmartLock needs a resolution, the view receives the resolvable and
                        // updateViewState is not called on this path.
                        if (it is SmartLock.Result.ResolutionRequired) {
                            postWithView { showSmartLockResolution(it.resolvable) }
                        } else {
                            updateViewState()
                        }
                    })
        )
    }

    private fun showUsernameAlreadyRegistered(type: UserAvailabilityItem.Type?) {
        postWithView { showUsernameAlreadyRegistered(type) }
    }

    private fun updateContinueButton() {
        // hasValidFields is evaluated inside the posted lambda, so the fields are read when the
        // view runs it.
        postWithView {
            if (hasValidFields()) {
                enableContinueButton()
            } else {
                disableContinueButton()
            }
        }
    }

    /**
     * Reads presenter.state when invoked, not when created, so a posted instance renders whatever
     * state is current at that time.
     */
    private class UpdateViewState(
        private val presenter: SignUpPresenter,
        private val config: AuthConfigItem
    ) : (SignUpView) -> Unit {
        override fun invoke(view: SignUpView) {
            when (presenter.state) {
                State.EULA_ACCEPTANCE -> {
                    view.showEulaAcceptance(EulaProvider.getInstance().eulaFor(config))
                }
                State.CREDENTIALS_INPUT -> {
                    view.showCredentialsInput(
                        config.usernameFormat,
                        config.authType,
                        config.passwordMinLength,
                        config.passwordMaxLength
                    )
                }
                State.USER_CONFIRMATION -> {
                    Log.debug(
                        view,
                        "userConfirmationMode" +
                                " text=${presenter.usernameField.username}" +
                                " usernameType=${presenter.usernameField.lastAvailability?.availability?.type}"
                    )
                    // The confirmation screen opens only when the last availability type is known.
                    // The password is read here before resetForm clears the fields.
                    presenter.usernameField.lastAvailability
                        ?.availability
                        ?.type
                        ?.takeIf { it != UserAvailabilityItem.Type.UNKNOWN }
                        ?.let {
                            AnalyticsTracker.openUserConfirmation(
                                presenter.usernameField.username,
                                presenter.passwordField.getPassword(),
                                true,
                                false,
                                it,
                                view.router()
                            )
                        }
                    // Resets the state to CREDENTIALS_INPUT and queues another updateViewState,
                    // which shows the credentials form again.
                    presenter.resetForm()
                }
            }
        }
    }

    private fun validateUsernameOrShowError(onSuccess: () -> Unit, onError: () -> Unit) {
        // A name of invalid length fails at once, without any availability lookup.
        if (!usernameField.isLengthValid()) {
            onError()
            return
        }
        fun handleAvailability(it: UserAvailabilityItem) {
            // Branches are checked in order. Unavailable with UNKNOWN type leads to a suggestion;
            // unavailable with a known type shows the already-registered message; available but of
            // a type that does not match the auth type leads to a suggestion; only the remaining
            // case succeeds.
            when {
                !it.isAvailable && it.type == UserAvailabilityItem.Type.UNKNOWN ->
                    usernameField.suggestUsername().apply {
                        onError()
                    }
                !it.isAvailable -> {
                    showUsernameAlreadyRegistered(it.type)
                    onError()
                }
                !matchesAuthType(it.type) ->
                    usernameField.suggestUsername().apply {
                        onError()
                    }
                else -> {
                    onSuccess()
                }
            }
        }
        // A lookup runs only when the name has changed; otherwise the cached result is reused. If
        // nothing is cached, neither onSuccess nor onError runs.
        if (usernameField.isUsernameChanged()) {
            usernameField.checkUsername(
                {
                    handleAvailability(it)
                },
                {
                    // A failed lookup goes to showSignUpError, and neither callback fires, so the
                    // continue button is not refreshed on this path.
                    showSignUpError(it)
                }
            )
        } else {
            usernameField.lastAvailability?.availability?.also {
                handleAvailability(it)
            }
        }
    }

    private fun updateViewState() {
        // Waits for the config interactor and then posts an UpdateViewState built with that
        // config.
        runWhileViewAttached(configInteractor.toInteractorTask { config ->
            postWithView(UpdateViewState(this, config))
        })
    }
}
