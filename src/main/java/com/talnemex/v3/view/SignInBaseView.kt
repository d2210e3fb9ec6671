/*
 * Holds the sign-in view state shared by the default and simple sign-in flows as observable fields
 * that a data-bound layout reads and writes. Button handlers pass sign-in to the presenter and
 * send VK and Facebook sign-in to the router. showProgress and hideProgress both act through
 * isLoading. Calls that need the host activity do nothing while the view has none.
 */
package com.talnemex.v3.view

import android.databinding.ObservableBoolean
import androidx.appcompat.app.AlertDialog
import android.databinding.ObservableField
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.contract.SignInBase
import com.talnemex.v3.contract.SignInForm
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.SmartLock

open class SignInBaseView<TPresenter : SignInBase.Presenter>(viewContext: ViewContext, private val router: Router) : ObservableView<TPresenter>(viewContext),
        SignInBase.View {
    val isLoading = ObservableBoolean()
    @get:JvmName("msisdnAuth")
    val msisdnAuth = ObservableField("")
    @get:JvmName("resetPasswordEnabled")
    val resetPasswordEnabled = ObservableBoolean()
    @get:JvmName("signUpEnabled")
    val signUpEnabled = ObservableBoolean()

    /**
     * Read once from the config at construction, so a later config change does not show or hide
     * these buttons.
     */
    val isVkVisible = ConfigManager.getInstance().config.oauthProviders.contains(SocialType.VK)
    val isFbVisible = ConfigManager.getInstance().config.oauthProviders.contains(SocialType.FACEBOOK)

    val phoneView = TextInputView(viewContext)
    val passwordView = TextInputView(viewContext)

    override fun phoneInput() = phoneView

    override fun passwordInput() = passwordView

    /**
     * Each call returns a new form object whose setPhone writes into the shared phoneView.
     */
    override fun getSignInForm() = object : SignInForm {
        override fun setPhone(phone: String) = phoneView.showText(phone)
    }

    override fun showProgress() = showLoading()

    override fun hideProgress() = hideLoading()

    override fun showError(titleRes: Int, message: String) {
        // With no activity attached, no dialog is shown and the error is dropped.
        activity?.let { AlertDialog.Builder(it).setTitle(titleRes).setMessage(message).setPositiveButton(android.R.string.ok, null).show() }
    }

    override fun close() {
        activity?.let {
            // The isFinishing check keeps an activity that is already closing from being finished
            // a second time.
            if (!it.isFinishing) it.finish()
        }
    }

    fun goToFbSignIn() {
        router.showSocialSignIn(SocialType.FACEBOOK)
    }

    fun goToVkSignIn() {
        router.showSocialSignIn(SocialType.VK)
    }

    fun hideLoading() {
        isLoading.set(false)
    }

    fun resolveSmartLockException(resolvable: SmartLock.Resolvable) {
        activity?.let {
            resolvable.resolve(it)
        }
    }

    fun setupVisibility(reset: Boolean, registration: Boolean) {
        resetPasswordEnabled.set(reset)
        signUpEnabled.set(registration)
    }

    fun showLoading() {
        isLoading.set(true)
    }

    /**
     * The base version ignores the page and only resumes the main screen; subclasses can override
     * it to open the page.
     */
    open fun showMainPage(page: PageItem) {
        router.resumeMain()
    }

    fun showMsisdnAuth(number: String) {
        msisdnAuth.set(number)
    }

    fun signIn() {
        getPresenter()?.signIn()
    }

    fun signInFB() {
        goToFbSignIn()
    }

    /**
     * Calls the same presenter signIn as signIn does.
     */
    fun signInMsisdn() {
        getPresenter()?.signIn()
    }

    fun signInVK() {
        goToVkSignIn()
    }
}
