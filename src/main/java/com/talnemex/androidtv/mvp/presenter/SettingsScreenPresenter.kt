/*
 * Builds the settings screen's three lists (profiles, general entries and account entries) and
 * routes clicks on them. When the view attaches, three interactor tasks deliver profiles, menu
 * pages and account statuses into mutable fields. Every delivery triggers a full rebuild through
 * updateView, so the screen always reflects whatever data has arrived so far. A click either opens
 * system settings, navigates to a page, or, for the logout entry only, runs the logout interactor.
 * Opening a profile's details first passes through the PIN code validator, which is bound as a
 * child presenter.
 */
package com.talnemex.androidtv.mvp.presenter

import androidx.core.content.ContextCompat
import com.talnemex.v3.interactors.pages.GetMenuPagesInteractor
import com.talnemex.v3.interactors.profile.ObserveProfilesListInteractor as GetProfilesInteractor
import com.talnemex.v3.interactors.profile.SignOutInteractor as LogoutInteractor
import com.talnemex.androidtv.screens.languageChoice.Languages
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.androidtv.mvp.contracts.SettingsScreenPresenterContract
import com.talnemex.androidtv.mvp.contracts.SettingsScreenView
import com.talnemex.api.ApiHolder
import com.talnemex.app.Page
import com.talnemex.leanback.R
import com.talnemex.leanback.items.SystemSettingsItem
import com.talnemex.leanback.utils.SystemSettings
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservableTask
import com.talnemex.mvp.tasks.toSingleTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.Log
import com.talnemex.v3.contract.AccountStatuses
import com.talnemex.v3.interactors.subscriptions.AccountStatusesInteractor
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.SettingsPageItem
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.SettingsPageItemBase
import com.talnemex.v3.presenter.PinCodeValidatorPresenter

class SettingsScreenPresenter : MvpPresenter<SettingsScreenView>(), SettingsScreenPresenterContract {
    private val profilesInteractor = GetProfilesInteractor()
    private val logoutInteractor = LogoutInteractor(removeWatchNextNeeded = true)
    private val accountStatusesInteractor = AccountStatusesInteractor()
    /**
     * Replaced on each emission from profilesInteractor, and cleared on attach when the user is
     * not authorized.
     */
    private var profiles = listOf<ProfileItem>()

    /**
     * Used only to decide whether the parameters entry is shown.
     */
    private var menuPages = listOf<PageItem>()
    private val menuPagesInteractor = GetMenuPagesInteractor()

    /**
     * Stays null until the first emission, and while null both the sign-in entry and every account
     * entry are hidden.
     */
    private var options: AccountStatuses? = null

    /**
     * Bound to the view's pinCodeValidatorView, and openProfileDetails relies on it before showing
     * a profile.
     */
    private val pinCodeValidator = PinCodeValidatorPresenter()
            .also { bindChild(it) { pinCodeValidatorView } }

    /**
     * Built once per presenter, with a label and icon from applicationContext; updateView only
     * chooses which of these to show.
     */
    private val aboutItem = SettingsPageItem(Page.ABOUT, applicationContext.getString(R.string.about), ContextCompat.getDrawable(applicationContext, R.drawable.ic_about))
    private val feedbackItem = SettingsPageItem(Page.FEEDBACK, applicationContext.getString(R.string.feedback), ContextCompat.getDrawable(applicationContext, R.drawable.ic_feedback))
    private val languageItem = SettingsPageItem(Page.LANGUAGE, applicationContext.getString(R.string.language), ContextCompat.getDrawable(applicationContext, R.drawable.ic_language))
    private val signInItem = SettingsPageItem(Page.PHONE_SIGN_IN, applicationContext.getString(R.string.sign_in), ContextCompat.getDrawable(applicationContext, R.drawable.ic_sign_in))
    private val faqItem = SettingsPageItem(Page.FAQ, applicationContext.getString(R.string.nav_menu_faq), ContextCompat.getDrawable(applicationContext, R.drawable.ic_question))

    private val manageAccountItem = SettingsPageItem(Page.MANAGE_ACCOUNT, applicationContext.getString(R.string.manage_account), ContextCompat.getDrawable(applicationContext, R.drawable.ic_manage_account))
    private val subscriptionsItem = SettingsPageItem(Page.SUBSCRIPTIONS, applicationContext.getString(R.string.subscriptions), ContextCompat.getDrawable(applicationContext, R.drawable.ic_subscriptions))

    /**
     * Reuses the subscriptions icon.
     */
    private val purchasesItem = SettingsPageItem(Page.USER_PURCHASES, applicationContext.getString(R.string.my_purchases), ContextCompat.getDrawable(applicationContext, R.drawable.ic_subscriptions))
    private val cardsItem = SettingsPageItem(Page.CARDS, applicationContext.getString(R.string.my_cards), ContextCompat.getDrawable(applicationContext, R.drawable.ic_cards))
    private val securityItem = SettingsPageItem(Page.SECURITY, applicationContext.getString(R.string.security), ContextCompat.getDrawable(applicationContext, R.drawable.ic_security))
    /**
     * Its page key is empty, so it must only reach handleSettingsItemClick's identity check and
     * never page navigation.
     */
    private val logoutItem = SettingsPageItem("", applicationContext.getString(R.string.logout), ContextCompat.getDrawable(applicationContext, R.drawable.ic_sign_out))

    private val promoItem = SettingsPageItem(Page.PROMO_CODE, applicationContext.getString(R.string.promo), ContextCompat.getDrawable(applicationContext, R.drawable.ic_promo_code))
    private val changePasswordItem = SettingsPageItem(Page.CHANGE_PASSWORD, applicationContext.getString(R.string.change_password), ContextCompat.getDrawable(applicationContext, R.drawable.ic_change_password))
    private val parametersItem = SettingsPageItem(Page.CHANNEL_VIEW_PARAMS, applicationContext.getString(R.string.parameters), ContextCompat.getDrawable(applicationContext, R.drawable.ic_params))

    override fun onViewAttached() {
        super.onViewAttached()
        // Clearing here stops a signed-out user from seeing profiles kept from an earlier attach,
        // because the field outlives detaching.
        if (!ApiHolder.SessionState.isUserAuthorized()) {
            profiles = emptyList()
        }
        // Draws at once from the current state, before any task has delivered data.
        refreshView()

        runTaskWhileAttached(profilesInteractor.toObservableTask {
            // The extra entry is appended only when the first current profile is not a kid's one
            val current = it.firstOrNull { profile -> profile.isCurrent }
            // For example, [A (current, adult), B (kid)] becomes [A, B, add-profile], while a kid
            // as the current profile, or no current profile at all, leaves the list unchanged.
            profiles = if (current != null && !current.isKid) {
                it + ProfileItem.createAddProfileItem()
            } else {
                it
            }
            refreshView()
        })

        // Loaded once per attach; the refresh lets the parameters entry appear once a home page is
        // known.
        runTaskWhileAttached(menuPagesInteractor.toSingleTask {
            menuPages = it
            Log.d(this, "menuPages loaded size=${it.size}")
            refreshView()
        })

        // Observed rather than loaded once, so a change in sign-in state re-renders both the
        // sign-in entry and the account section.
        runTaskWhileAttached(accountStatusesInteractor.toObservableTask {
            options = it
            refreshView()
        })
    }

    /**
     * Example: pages [BuiltIn(HOME), X] give true, while a HOME id on a page that is not BuiltIn
     * gives false.
     */
    private fun hasBuiltInMenuPage() = menuPages.any { it is PageItem.BuiltIn && it.id == Page.HOME }

    private fun refreshView() {
        updateView()
    }

    /**
     * No else branch, so any other SettingsPageItemBase subtype is ignored.
     */
    override fun onPageClick(page: SettingsPageItemBase) {
        when (page) {
            is SystemSettingsItem -> handleInfoItem(page)
            is SettingsPageItem -> handleSettingsItemClick(page)
        }
    }

    private fun handleInfoItem(page: SystemSettingsItem) {
        SystemSettings.open(page)
    }

    private fun handleSettingsItemClick(item: SettingsPageItem) {
        // The logout item runs the logout task instead of opening a page
        when {
            // Matched by reference, so only this exact instance starts logout, whatever equality
            // SettingsPageItem defines. It is built with an empty page, and this branch keeps it
            // from ever reaching openSettingsItem.
            item === logoutItem -> runTask(logoutInteractor.toTask())
            else -> openSettingsItem(item)
        }
    }

    /**
     * The item's key selects the page, and its args are passed on unchanged.
     */
    private fun openSettingsItem(item: SettingsPageItem) {
        PageNavigator.showPage(item.key,
                args = item.args)
    }

    /**
     * Details are shown only from the validator's callback, and if the view has detached by then
     * the call does nothing.
     */
    override fun openProfileDetails(profile: ProfileItem) {
        pinCodeValidator.validatePinCode {
            view?.showProfileDetails(profile)
        }
    }

    private fun updateView() {
        // Recomputed on every refresh, so changes in system settings availability show up on the
        // next delivery.
        val settings = SystemSettings.items(applicationContext)

        // The general list keeps a fixed order: sign-in, system settings, language, FAQ, feedback,
        // about, parameters. Sign-in needs sign-in to be available, statuses loaded and isSignedIn
        // false. For example, a signed-out user with every flag true and a home page loaded sees
        // all of them, except language when selection is unavailable.
        view?.showItems(
                profiles = profiles,
                generic = listOfNotNull(if (ApiHolder.SessionState.isSignInAvailable() && options != null && options?.isSignedIn == false) signInItem else null) +
                        settings +
                        listOfNotNull(
                                if (Languages.isSelectionAvailable(applicationContext)) languageItem else null,
                                if (appResources.getBoolean(R.bool.item_faq_visibility)) faqItem else null,
                                if (appResources.getBoolean(R.bool.item_feedback_visibility)) feedbackItem else null,
                                if (appResources.getBoolean(R.bool.item_about_visibility)) aboutItem else null,
                                if (appResources.getBoolean(R.bool.item_params_visibility) && hasBuiltInMenuPage()) parametersItem else null
                        ),
                accountSettings =  if (options?.isSignedIn == true) {
                        // Each account entry has its own flag, and a false or null flag hides it
                        // because of the == true test. The order is fixed, with logout last.
                        listOfNotNull(
                                if (options?.showManageAccount == true) manageAccountItem else null,
                                if (options?.showSubscriptions == true) subscriptionsItem else null,
                                if (options?.showPurchases == true) purchasesItem else null,
                                if (options?.showCards == true) cardsItem else null,
                                if (options?.showSecurity == true) securityItem else null,
                                if (options?.showPromoCode == true) promoItem else null,
                                if (options?.showChangePassword == true) changePasswordItem else null,
                                if (options?.showLogout == true) logoutItem else null
                                )
                        } else {
                            // Used both when the user is signed out and before the first statuses
                            // arrive.
                            emptyList()
                        }
        )
    }
}
