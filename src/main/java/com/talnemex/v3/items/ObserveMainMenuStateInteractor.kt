/*
 * Builds the main menu state as an Rx stream that re-emits when offline status, the dev-menu flag,
 * the current page or profile-selection mode changes. Built-in entries are created once, at
 * construction, from resource flags. When online, API-defined pages and profiles are loaded and
 * split into a primary list and a secondary list. The two mode methods change a shared flag and
 * then signal a subject, and the stream reads that flag again on each signal and on subscription.
 */
package com.talnemex.v3.items

import android.content.res.Resources
import androidx.annotation.BoolRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.talnemex.api.ApiClient
import com.talnemex.api.TokenAuthenticator
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.smartphone.R
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.contracts.MainMenu
import com.talnemex.v3.entities.CurrentPageManager
import com.talnemex.v3.entities.DevMenuManager
import com.talnemex.v3.interactors.pages.GetApiDefinedPagesListInteractor
import com.talnemex.v3.interactors.profile.ObserveProfilesListInteractor

import rx.Observable
import rx.subjects.PublishSubject

class ObserveMainMenuStateInteractor : ObservableInteractor<MainMenu.State, NoParams> {
    /**
     * Resources are read from the application instance once, while the field initializers below
     * run.
     */
    private val resources: Resources = TvApplication.getInstance().resources
    /**
     * Mutable state shared by the mode methods and the stream; the stream reads it only inside the
     * map on the subject.
     */
    private var profileSelectionMode = false

    private val aboutPage: MainMenu.Item.Page? = createMenuPage(Page.ABOUT,
            R.drawable.ic_menu_info,
            R.string.nav_menu_about,
            R.bool.menu_about_visibility)

    private val settingsPage: MainMenu.Item.Page? = createMenuPage(Page.SETUP,
            R.drawable.ic_menu_settings,
            R.string.nav_menu_settings,
            R.bool.menu_settings_visibility)

    private val downloadsPage: MainMenu.Item.Page? = createMenuPage(Page.DOWNLOADS,
            R.drawable.ic_icon_download,
            R.string.downloads,
            R.bool.menu_downloads_visibility)

    /**
     * Passing true as the fourth argument picks the Boolean overload at the end of the class, so
     * this entry is always created and marked secure.
     */
    private val account: MainMenu.Item.Page? = createMenuPage(Page.ACCOUNT,
            R.drawable.ic_account,
            R.string.account,
            true)

    private val profileManager: MainMenu.Item.Page? = createMenuPage(Page.USER_PROFILES,
            R.drawable.ic_profile_management,
            R.string.profiles_management,
            true)

    /**
     * With no flag argument, this call resolves to the overload with fewer unused defaults, so the
     * dev entry is never null.
     */
    private val devPage: MainMenu.Item.Page? = createMenuPage(Page.DEV_MENU,
            R.drawable.ic_menu_settings,
            R.string.dev_menu_label)

    /**
     * Offline shows a shorter list than servicePages below, with no FAQ or feedback entries.
     */
    private val offlinePages: List<MainMenu.Item.Page> =
            listOfNotNull(downloadsPage, settingsPage, aboutPage)

    private val servicePages: List<MainMenu.Item.Page> = listOfNotNull(
            downloadsPage,
            settingsPage,
            createMenuPage(Page.FAQ, R.drawable.ic_question, R.string.nav_menu_faq, R.bool.menu_faq_visibility),
            createMenuPage(Page.FEEDBACK, R.drawable.ic_menu_feedback, R.string.nav_menu_feedback, R.bool.menu_feedback_visibility),
            aboutPage)

    private val observeProfiles = ObserveProfilesListInteractor()
    private val loadPages = GetApiDefinedPagesListInteractor()

    /**
     * Carries no data; each emission only makes the stream read profileSelectionMode again.
     */
    private val profileSelectionModeSubject = PublishSubject.create<Unit>()

    /**
     * Sealed, so the when expression that builds the primary pages needs no else branch.
     */
    private sealed class PagesAndProfilesInfo {
        data class Online(val pages: List<PageItem>, val profiles: List<ProfileItem>) : PagesAndProfilesInfo()
        object Offline : PagesAndProfilesInfo()
    }

    // The page exists only when a visibility flag resource is given and set to true
    private fun createMenuPage(action: String, @DrawableRes iconRes: Int, @StringRes textRes: Int, @BoolRes conditionRes: Int? = null, secure: Boolean = false): MainMenu.Item.Page? {
        return if (conditionRes != null && resources.getBoolean(conditionRes)) {
            createMenuPage(action, iconRes, textRes, secure)
        } else {
            null
        }
    }

    private fun getOnlinePrimaryPages(pages: List<PageItem>, profiles: List<ProfileItem>, currentProfile: ProfileItem?, currentPageId: String, devEnabled: Boolean): List<MainMenu.Item> {
        if (profileSelectionMode) {
            val profilesItems = profiles.filter { !it.isCurrent }.map { MainMenu.Item.Profile(it) }
            // A null current profile gives null == false, which is false, so the profile manager
            // entry is hidden until a non-kid current profile is known.
            val account = if (currentProfile?.isRestrictedAsKid == false) profileManager else null
            return (profilesItems + account).filterNotNull()
        } else {
            // Pages that open in an external browser are left out here and shown in the secondary
            // list instead.
            val pagesItems = pages.filter { !it.isBrowserPage() }.map { MainMenu.Item.Page(it, it.id == currentPageId) }
            val devSetting = if (devEnabled) devPage else null
            return (pagesItems + devSetting).filterNotNull()
        }
    }

    private fun getOnlineSecondaryPages(pages: List<PageItem>): List<MainMenu.Item> {
        // External-browser pages come first, followed by the fixed service entries.
        return pages.filter { it.isBrowserPage() }.map { MainMenu.Item.Page(it) } + servicePages
    }

    private fun PageItem.isBrowserPage() = this is PageItem.Web && useExternalBrowser

    fun switchModeProfileSelectionOff() {
        profileSelectionMode = false
        profileSelectionModeSubject.onNext(Unit)
    }

    fun toggleModeProfileSelection() {
        profileSelectionMode = !profileSelectionMode
        profileSelectionModeSubject.onNext(Unit)
    }

    override fun interact(params: NoParams): Observable<MainMenu.State> {
        // An unauthorized user always starts in normal mode, even if selection mode was left on
        // earlier.
        if (!TokenAuthenticator.getInstance().isUserAuthorized) {
            profileSelectionMode = false
        }
        val observeCurrentPage = CurrentPageManager.observeCurrentPage()
        val observeDevMenu = DevMenuManager.observeDevMenuEnabled()
        // startWith makes this source emit at once, which combineLatest needs before its first
        // output. distinctUntilChanged drops a switch-off call made while the mode is already off.
        val observeProfileSelectionMode = profileSelectionModeSubject
                .startWith(Unit)
                .map { profileSelectionMode }
                .distinctUntilChanged()

        return Observable.combineLatest(
                OfflineModeManager.observeOffline()
                        .distinctUntilChanged()
                        .switchMap {
                            if (it) {
                                Observable.just(PagesAndProfilesInfo.Offline)
                            } else {
                                // Emits Online only after profiles and pages have each produced a
                                // value.
                                Observable.combineLatest(
                                        observeProfiles.interact(params),
                                        loadPages.interact(params).toObservable(),
                                        { profiles, pages -> PagesAndProfilesInfo.Online(pages, profiles) }
                                )
                            }
                        },
                observeDevMenu,
                observeCurrentPage,
                observeProfileSelectionMode,
                { info, devEnabled, currentPageId, isProfileSelectionMode ->
                    val currentProfile = (info as? PagesAndProfilesInfo.Online)?.profiles?.firstOrNull { it.isCurrent }
                    // The authenticator is read on each emission and is not observed, so a change
                    // in authorization alone does not rebuild the header.
                    val menuHeader = MenuHeader(
                            currentProfile,
                            ApiClient.getTokenAuthenticator().userNeedAuth(),
                            ApiClient.getTokenAuthenticator().isUserAuthorized,
                            isProfileSelectionMode,
                            info == PagesAndProfilesInfo.Offline)
                    val primaryPages = when (info) {
                        is PagesAndProfilesInfo.Offline -> emptyList()
                        is PagesAndProfilesInfo.Online -> getOnlinePrimaryPages(info.pages, info.profiles, currentProfile, currentPageId, devEnabled)
                    }
                    val secondaryPages = when {
                        // Example: in selection mode with a kid profile as current, the secondary
                        // list is empty; with a non-kid profile, it holds only the account entry.
                        profileSelectionMode -> listOfNotNull(if (currentProfile?.isRestrictedAsKid == false) account else null)
                        info is PagesAndProfilesInfo.Online -> getOnlineSecondaryPages(info.pages)
                        else -> offlinePages
                    }
                    MainMenu.State(primaryPages, secondaryPages, menuHeader, isProfileSelectionMode)
                })
    }

    private fun createMenuPage(action: String, @DrawableRes iconRes: Int, @StringRes textRes: Int, secure: Boolean = false): MainMenu.Item.Page {
        val string = resources.getString(textRes)
        // The action string is used for all three identifying arguments, and the label is resolved
        // now.
        return MainMenu.Item.Page(PageItem.createBuiltInPage(action, action, action, string, iconRes), secure = secure)
    }

}
