/*
 * Adds two things to the shared sign-in presenter. It pushes a "why register" sentence, built from
 * config, to the view on every attach. It also routes password reset and sign-up either to web
 * registration or to native screens, depending on the use_web_registration resource flag. Both
 * routes then clear the password and error.
 */
package com.talnemex.v3.presenter

import com.talnemex.lib.R
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.PageUtil
import com.talnemex.utils.SentenceWithLinks
import com.talnemex.utils.SentenceWithLinksFactory
import com.talnemex.v3.contract.SignInDefault

class SignInDefaultPresenter(showMainPageWhenComplete: Boolean = false) : SignInBasePresenter<SignInDefault.View>(showMainPageWhenComplete), SignInDefault.Presenter {

    /**
     * Built once at construction from the current config. It may be null, and is passed to the
     * view as it is.
     */
    private var whyRegisterSentence: SentenceWithLinks?
        = SentenceWithLinksFactory.getInstance().createSignInWhyRegisterSentence(ConfigManager.getInstance().config)

    private fun showWhyRegisterSentence() {
        view?.updateWhyRegisterSentence(whyRegisterSentence)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        showWhyRegisterSentence()
    }

    override fun startPasswordResetFlow() {
        // With web registration on, password reset opens the same web sign-up page as
        // startSignUpFlow.
        if (applicationContext.resources.getBoolean(R.bool.use_web_registration))
            PageUtil.showSignUpWeb()
        else
            PageUtil.showPasswordReset(phonePresenter.text)
        // Runs after navigation in both branches, so the password field is cleared whichever page
        // opens.
        cleanPasswordAndError()
    }

    override fun startSignUpFlow() {
        if (applicationContext.resources.getBoolean(R.bool.use_web_registration))
            PageUtil.showSignUpWeb()
        else
            PageUtil.showSignUp(phonePresenter.text)
        cleanPasswordAndError()
    }
}
