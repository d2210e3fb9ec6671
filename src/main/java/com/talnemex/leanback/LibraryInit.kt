/*
 * Sets up page-to-screen routing and the app's startup services each time this receiver gets a
 * broadcast. registerPages fills PageActivityRegistry and the shared fragment registry, mapping
 * page keys to activities and to fragments shown inside MainScreenActivity. Navigator gets
 * PageActivityRegistry.pages only after registerPages has filled the registry. The sign-in pages
 * are registered later, from a locally registered receiver for "launcher_start_action".
 * AndroidTvActivity hooks, subscription handling, picture-in-picture, HUD closing on profile
 * change and recommendation channels are also set up here, through singletons owned elsewhere.
 */
package com.talnemex.leanback

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.IntentFilter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.talnemex.androidtv.activity.ArchiveChannelActivity
import com.talnemex.androidtv.activity.ChangePasswordActivity
import com.talnemex.androidtv.activity.ChannelDetailsActivity
import com.talnemex.androidtv.activity.ChannelsByProductActivity
import com.talnemex.androidtv.activity.ChannelsSearchResultActivity
import com.talnemex.androidtv.activity.CollectionDetailsActivity
import com.talnemex.androidtv.activity.CompetitionMatchesCalendarActivity
import com.talnemex.androidtv.activity.ConfirmUserByPhoneCallScreenActivity
import com.talnemex.androidtv.activity.ContinueWatchingActivity
import com.talnemex.androidtv.activity.CurrentProfileEditorActivity
import com.talnemex.androidtv.activity.EventDetailsActivity
import com.talnemex.androidtv.activity.EventsSearchResultActivity
import com.talnemex.androidtv.activity.FavoriteChannelsActivity
import com.talnemex.androidtv.activity.FavoriteMoviesActivity
import com.talnemex.androidtv.activity.FeedbackActivity
import com.talnemex.androidtv.activity.MainScreenActivity
import com.talnemex.androidtv.activity.MatchDetailsActivity
import com.talnemex.androidtv.activity.MovieDetailsActivity
import com.talnemex.androidtv.activity.MoviesByProductActivity
import com.talnemex.androidtv.activity.MoviesSearchResultActivity
import com.talnemex.androidtv.activity.NewsDetailsActivity
import com.talnemex.androidtv.activity.PaymentFlowActivity
import com.talnemex.androidtv.activity.PlayerScreenActivity
import com.talnemex.androidtv.activity.ProductAvailableContentActivity
import com.talnemex.androidtv.activity.ProfileEditorActivity
import com.talnemex.androidtv.activity.ResetPasswordConfirmByPhoneCallScreenActivity
import com.talnemex.androidtv.activity.SearchScreenActivity
import com.talnemex.androidtv.activity.SeriesByProductActivity
import com.talnemex.androidtv.activity.SeriesDetailsActivity
import com.talnemex.androidtv.activity.SeriesSearchResultActivity
import com.talnemex.androidtv.activity.SingleCollectionActivity
import com.talnemex.androidtv.activity.WatchAvailabilityResolvingFlowActivity
import com.talnemex.androidtv.core.AndroidTvActivity
import com.talnemex.androidtv.core.KeysHandler
import com.talnemex.androidtv.fragment.ArchiveFragment
import com.talnemex.androidtv.fragment.BlocksFragment
import com.talnemex.androidtv.fragment.CollectionDetailsFragment
import com.talnemex.androidtv.fragment.EpgFragment
import com.talnemex.androidtv.fragment.FeaturedProductsFragment
import com.talnemex.androidtv.fragment.MoviesFragment
import com.talnemex.androidtv.fragment.NavigationPageFragment
import com.talnemex.androidtv.fragment.SerialsFragment
import com.talnemex.androidtv.fragment.SettingsFragment
import com.talnemex.androidtv.fragment.SingleCollectionFragment
import com.talnemex.androidtv.fragment.UserSwitchKeysFragment
import com.talnemex.androidtv.pictureinpucture.PictureInPictureSwitchHandler
import com.talnemex.androidtv.screens.about.AboutScreenActivity
import com.talnemex.androidtv.screens.adultCheck.AdultCheckActivity
import com.talnemex.androidtv.screens.channelsViewParams.ChannelsViewParamsActivity
import com.talnemex.androidtv.screens.channelsViewParams.ChannelsViewParamsCache
import com.talnemex.androidtv.screens.faq.answer.AnswerActivity
import com.talnemex.androidtv.screens.geoRestriction.GeoRestrictionActivity
import com.talnemex.androidtv.screens.languageChoice.LanguageChoiceActivity
import com.talnemex.androidtv.screens.noInternet.NoInternetScreenActivity
import com.talnemex.androidtv.screens.productDetails.ProductDetailsActivity
import com.talnemex.androidtv.screens.purchases.PurchasesActivity
import com.talnemex.androidtv.screens.recommendations.UserRecommendationsActivity
import com.talnemex.androidtv.screens.subscriptions.SubscriptionsActivity
import com.talnemex.app.IntentActions
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.kotlin.extensions.rx.subscribeOnSuccess
import com.talnemex.leanback.activity.ChangePinCodeActivity
import com.talnemex.leanback.activity.ConfirmUserByCodeScreenActivity
import com.talnemex.leanback.activity.CreatePinCodeActivity
import com.talnemex.leanback.activity.DropPinCodeActivity
import com.talnemex.leanback.activity.FaqPlatformsActivity
import com.talnemex.leanback.activity.FaqQuestionsBySectionActivity
import com.talnemex.leanback.activity.FaqSectionsByPlatformActivity
import com.talnemex.leanback.activity.ManageAccountActivity
import com.talnemex.leanback.activity.MyCardsActivity
import com.talnemex.leanback.activity.ResetPasswordConfirmByCodeScreenActivity
import com.talnemex.leanback.activity.ResetPasswordEnterNewScreenActivity
import com.talnemex.leanback.activity.ResetPasswordLoginScreenActivity
import com.talnemex.leanback.activity.SecurityActivity
import com.talnemex.leanback.activity.SignInDefaultActivity
import com.talnemex.leanback.activity.SignInSimpleActivity
import com.talnemex.leanback.activity.SignUpActivity
import com.talnemex.leanback.recommendations.CardLayoutLandscape
import com.talnemex.leanback.recommendations.RecommendationApi
import com.talnemex.leanback.utils.Variant
import com.talnemex.libhud.HudController
import com.talnemex.recommendations.ChannelsConfig
import com.talnemex.recommendations.ChannelsManager
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.DeviceType
import com.talnemex.utils.LocalBroadcastUtils
import com.talnemex.utils.Navigator
import com.talnemex.utils.SubscriptionsGuardConfigurator
import com.talnemex.utils.lifecycle.LifecycleAnnotationsProcessor
import com.talnemex.v3.entities.utils.MigrationService
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.utils.ActivitiesLifecycleListener

import kotlin.reflect.KClass

import com.talnemex.pagemanager.FragmentRegistryProvider
import com.talnemex.pagemanager.PageActivityRegistry
import com.talnemex.pagemanager.PageLauncher

import rx.android.schedulers.AndroidSchedulers

/**
 * Holds no state of its own. Everything onReceive sets up goes into registries, singletons and
 * subscriptions held elsewhere, so its effects outlast this receiver instance.
 */
class LibraryInit : BroadcastReceiver() {

    /**
     * The steps run in a fixed order on the broadcast's thread. Only the sign-in registration and
     * the channel update wait on asynchronous results. Each broadcast repeats every step,
     * including adding another local "launcher_start_action" receiver.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Runs first because initPageNavigator reads PageActivityRegistry.pages, which must
        // already hold these registrations.
        registerPages(context)
        // The client's config from the backend (the feedback form's address), loaded as the launcher starts, for the
        // screens that read it at once. The sign-in pages are registered then too, asynchronously: until the device
        // is online and the auth config has arrived, SIGN_IN and PHONE_SIGN_IN get no activity from this receiver.
        LocalBroadcastUtils.getManager().registerReceiver(object : BroadcastReceiver() {
            // Runs on every "launcher_start_action" local broadcast, not only the first, because
            // the anonymous receiver is never unregistered here.
            override fun onReceive(context: Context, intent: Intent) {
                // subscribe() with no callbacks only starts the request. Nothing here reads the
                // result or handles its error.
                ConfigManager.configAsync().subscribe()
                // Each launcher-start broadcast starts a new wait and, once online with the
                // config, registers the sign-in pages again.
                initLoginAndRegistrationPages()
            }
        }, IntentFilter("launcher_start_action"))
        // Marks SUBSCRIPTIONS as the guarded page before any navigation is set up.
        initSubscriptionsGuard()
        // Must follow registerPages, since it hands the registry's pages to Navigator.
        initPageNavigator()
        initSubscriptionsLifecycle()
        // Installs picture-in-picture switching for the player activity only.
        initPictureInPicture()
        initAndroidTvActivityCustomization()
        // ChannelsManager must be initialised here, before the isEnabled check below reads its
        // state.
        ChannelsManager.init(RecommendationApi(), CardLayoutLandscape(), buildRecommendationConfig())
        closeHudOnProfileChanged()
        // When channels are disabled, no update is scheduled at all. Otherwise updateChannels runs
        // on every emission of the migrations observable. The lambda reads no emitted value.
        if (ChannelsManager.isEnabled()) {
            MigrationService.areMigrationsAppliedObservable
                .subscribeBy {
                    ChannelsManager.updateChannels()
                }
        }
    }

    /**
     * Gives every AndroidTvActivity three hooks: a locale-aware base context, a home navigation
     * action, and a per-activity keys handler.
     */
    private fun initAndroidTvActivityCustomization() {
        AndroidTvActivity.registerContextProvider { base -> TvApplication.createContextWithLocale(base) }
        // Navigation always routes to home through RouterImpl and then returns true, whatever the
        // activity.
        AndroidTvActivity.registerNavigationProvider { activity ->
            RouterImpl(activity).showHome()
            true
        }
        // The handler lives as a headless fragment tagged USER_SWITCH_KEYS_HANDLER. Looking it up
        // by tag first reuses one already in the activity instead of adding a second. A fragment
        // under that tag that is not a KeysHandler counts as absent.
        AndroidTvActivity.registerKeysHandlerProvider { activity: FragmentActivity ->
            var keysHandler = activity.supportFragmentManager.findFragmentByTag(USER_SWITCH_KEYS_HANDLER) as? KeysHandler
            // commit() only schedules the add, so the new fragment is returned before it is
            // attached to the activity.
            if (keysHandler == null) {
                val keysFragment = UserSwitchKeysFragment()
                keysHandler = keysFragment
                activity.supportFragmentManager.beginTransaction()
                    .add(keysFragment, USER_SWITCH_KEYS_HANDLER)
                    .commit()
            }
            // Either the fragment found by tag or the one just created, never null.
            keysHandler
        }
    }

    /**
     * SubscriptionsActivity is the only class in the set given to the lifecycle listener.
     */
    private fun initSubscriptionsLifecycle() {
        val activityClasses = setOf(
            SubscriptionsActivity::class
        )
        // Hooks the processor into the application object, so it applies to activities created
        // after this point.
        LifecycleAnnotationsProcessor.init(TvApplication.instance, ActivitiesLifecycleListener(activityClasses))
    }

    /**
     * The configurator is built for the subscriptions page alone and the instance is not kept
     * here. Any effect comes from its constructor.
     */
    private fun initSubscriptionsGuard() {
        SubscriptionsGuardConfigurator(setOf(Page.SUBSCRIPTIONS))
    }

    /**
     * The auth config is requested only once ConnectionManager reports the device online. Until
     * the success callback runs, neither sign-in page has an activity from this code.
     */
    private fun initLoginAndRegistrationPages() {
        ConnectionManager.waitUntilOnline(AuthConfigManager.getConfigAsync())
            .subscribeOnSuccess { item ->
                if (item?.loginFormType == AuthConfigItem.LoginFormType.IMPLICIT) {
                    // With the implicit login form, both sign-in pages open SignInSimpleActivity
                    // on any device type. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
                    // existing instance in the task instead of stacking a new one on top. A null
                    // item, or any other form type, falls through to the UI-mode check.
                    registerActivityWithFlags(Page.SIGN_IN, SignInSimpleActivity::class, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    registerActivityWithFlags(Page.PHONE_SIGN_IN, SignInSimpleActivity::class, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                } else if ((TvApplication.instance.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
                    // A phone's own receiver registers its screen for the default form.
                    registerActivityWithFlags(Page.SIGN_IN, SignInDefaultActivity::class, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // The TV check masks uiMode with UI_MODE_TYPE_MASK before comparing. On a
                    // non-television device with a non-implicit form, this method registers
                    // neither page.
                    registerActivityWithFlags(Page.PHONE_SIGN_IN, SignInDefaultActivity::class, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            }
    }

    /**
     * Subscribes once for the life of the process. Every profile change closes the HUD on set-top
     * boxes and does nothing on other device types.
     */
    private fun closeHudOnProfileChanged() {
        ProfileCache.observeCurrentProfileChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy {
                // observeOn moves this check onto the main thread, so HudController.close is
                // always called there.
                if (DeviceType.isStb) {
                    HudController.close()
                }
            }
    }

    /**
     * Registers pages in the order shown, so a page registered more than once ends up with
     * whatever PageActivityRegistry keeps for repeated calls. The context parameter is not read
     * here.
     */
    private fun registerPages(context: Context) {
        val registry = FragmentRegistryProvider.getRegistry()
        // MainScreenActivity is set as the main activity before any page is mapped to it.
        PageActivityRegistry.setMainActivity(MainScreenActivity::class.java)
        PageActivityRegistry.setFragmentRegistry(registry)
        // Reads the stored channels page type and passes it back to setChannelsPageType before any
        // page is registered.
        val type = ChannelsViewParamsCache.readChannelsPageType()
        ChannelsViewParamsCache.setChannelsPageType(type)

        // Fragment pages: each is shown as its fragment inside MainScreenActivity. For example,
        // Page.MOVIES maps to MoviesFragment in the registry and to MainScreenActivity in
        // PageActivityRegistry.
        registerFragmentPage(Page.MOVIES, MoviesFragment::class)
        registerFragmentPage(Page.SERIALS, SerialsFragment::class)
        registerFragmentPage(Page.ARCHIVE, ArchiveFragment::class)
        registerFragmentPage(Page.BLOCKS_PAGE, BlocksFragment::class)
        registerFragmentPage(Page.NAVIGATION_PAGE, NavigationPageFragment::class)
        registerFragmentPage(Page.SETTINGS, SettingsFragment::class)
        registerFragmentPage(Page.FEATURED_PRODUCTS, FeaturedProductsFragment::class)
        registerFragmentPage(Page.EPG, EpgFragment::class)
        // These two pages get a fragment here without MainScreenActivity. Below, they are also
        // mapped to their own activities, so the same key has both a fragment and a dedicated
        // activity.
        registry.register(Page.COLLECTION_DETAILS, CollectionDetailsFragment::class.java)
        registry.register(Page.SINGLE_COLLECTION, SingleCollectionFragment::class.java)

        // The load-and-show pages open MainScreenActivity, as do RESUME_MAIN and HOME further
        // down.
        registerActivityPage(Page.LOAD_AND_SHOW_PAGE, MainScreenActivity::class)
        registerActivityPage(Page.LOAD_AND_SHOW_BLOCK, MainScreenActivity::class)
        registerActivityPage(Page.LOAD_AND_SHOW_MAIN, MainScreenActivity::class)
        registerActivityPage(Page.COLLECTION_DETAILS, CollectionDetailsActivity::class)
        registerActivityPage(Page.SINGLE_COLLECTION, SingleCollectionActivity::class)
        registerActivityPage(Page.ARCHIVE_CHANNEL, ArchiveChannelActivity::class)
        registerActivityPage(Page.CHANNEL_DETAILS, ChannelDetailsActivity::class)
        registerActivityPage(Page.MOVIE_DETAILS, MovieDetailsActivity::class)
        registerActivityPage(Page.SERIAL_DETAILS, SeriesDetailsActivity::class)
        registerActivityPage(Page.EVENT_DETAILS, EventDetailsActivity::class)
        registerActivityPage(Page.SEARCH_MOVIES_LIST, MoviesSearchResultActivity::class)
        registerActivityPage(Page.SEARCH_CHANNELS_LIST, ChannelsSearchResultActivity::class)
        registerActivityPage(Page.SEARCH_SERIALS_LIST, SeriesSearchResultActivity::class)
        registerActivityPage(Page.SEARCH_ONLINE_EVENTS_LIST, EventsSearchResultActivity::class)
        registerActivityPage(Page.MOVIES_BY_PRODUCT, MoviesByProductActivity::class)
        registerActivityPage(Page.CHANNELS_BY_PRODUCT, ChannelsByProductActivity::class)
        registerActivityPage(Page.SERIALS_BY_PRODUCT, SeriesByProductActivity::class)
        registerActivityPage(Page.CONTINUE_WATCHING, ContinueWatchingActivity::class)
        registerActivityPage(Page.FAVORITE_MOVIES, FavoriteMoviesActivity::class)
        registerActivityPage(Page.FAVORITE_CHANNELS, FavoriteChannelsActivity::class)
        // Trailer, highlight and main playback share PlayerScreenActivity, which is also the only
        // class given picture-in-picture.
        registerActivityPage(Page.TRAILER, PlayerScreenActivity::class)
        registerActivityPage(Page.HIGHLIGHT, PlayerScreenActivity::class)
        registerActivityPage(Page.MAIN_PLAYER, PlayerScreenActivity::class)

        registerActivityPage(Page.SEARCH, SearchScreenActivity::class)
        registerActivityPage(Page.RESUME_MAIN, MainScreenActivity::class)
        registerActivityPage(Page.HOME, MainScreenActivity::class)
        registerActivityPage(Page.FEEDBACK, FeedbackActivity::class)
        registerActivityPage(Page.LANGUAGE, LanguageChoiceActivity::class)
        registerActivityPage(Page.CHANNEL_VIEW_PARAMS, ChannelsViewParamsActivity::class)
        registerActivityPage(Page.NO_INTERNET_STUB, NoInternetScreenActivity::class)
        registerActivityPage(Page.CHANGE_PIN, ChangePinCodeActivity::class)
        registerActivityPage(Page.CREATE_PIN, CreatePinCodeActivity::class)
        registerActivityPage(Page.DROP_PIN, DropPinCodeActivity::class)
        registerActivityPage(Page.PRODUCT_CONTENT, ProductAvailableContentActivity::class)
        // The stub pages open the same detail activities as their non-stub counterparts.
        registerActivityPage(Page.CHANNEL_DETAILS_STUB, ChannelDetailsActivity::class)
        registerActivityPage(Page.MOVIE_DETAILS_STUB, MovieDetailsActivity::class)
        registerActivityPage(Page.SERIAL_DETAILS_STUB, SeriesDetailsActivity::class)
        registerActivityPage(Page.COMPETITION_MATCHES, CompetitionMatchesCalendarActivity::class)
        registerActivityPage(Page.MATCH_DETAILS, MatchDetailsActivity::class)
        registerActivityPage(Page.NEWS_DETAILS, NewsDetailsActivity::class)
        registerActivityPage(Page.NEWS_DETAILS_PLAYABLE, NewsDetailsActivity::class)
        registerActivityPage(Page.SUBSCRIPTIONS, SubscriptionsActivity::class)
        registerActivityPage(Page.PRODUCT_DETAILS_INFO, ProductDetailsActivity::class)
        registerActivityPage(Page.USER_PURCHASES, PurchasesActivity::class)

        // All twelve keys open PaymentFlowActivity; PROMO_CODE, for instance, opens that same
        // activity. IntentActions.ACTION_PAYMENT_METHODS is used directly as a page key among Page
        // constants, since keys are plain strings.
        for (paymentPage in arrayOf(
                Page.PRODUCT_BY_CONTENT,
                Page.PRODUCT_PURCHASE_FLOW,
                IntentActions.ACTION_PAYMENT_METHODS,
                Page.DISABLE_ADS,
                Page.PROMO_CODE,
                Page.PROMO_PRODUCTS,
                Page.PAYMENT_CASH,
                Page.PAYMENT_NEW_CARD,
                Page.PAYMENT_EXTERNAL,
                Page.CONTENT_PURCHASE_OPTIONS,
                Page.SEASONS_PURCHASES,
                Page.RENT_DETAILS)) {
            registerActivityPage(paymentPage, PaymentFlowActivity::class)
        }
        // A loop over one entry: EULA_ACCEPTANCE is the only page mapped to
        // WatchAvailabilityResolvingFlowActivity here.
        for (resolvingPage in arrayOf(Page.EULA_ACCEPTANCE)) {
            registerActivityPage(resolvingPage, WatchAvailabilityResolvingFlowActivity::class)
        }
        // WEB_VIEW is registered with no activity or fragment class from this code.
        PageActivityRegistry.registerPage(Page.WEB_VIEW)

        registerActivityPage(Page.RESUME_MAIN, MainScreenActivity::class)
        registerActivityPage(Page.GEO_RESTRICT, GeoRestrictionActivity::class)
        // Sign-up, user confirmation and password-reset pages are registered at once. Only SIGN_IN
        // and PHONE_SIGN_IN wait for the auth config.
        registerActivityPage(Page.SIGN_UP, SignUpActivity::class)
        registerActivityPage(Page.CONFIRM_USER_CODE, ConfirmUserByCodeScreenActivity::class)
        // A user not confirmed yet who signs in confirms the account by the code sent on this screen's start (the phone too).
        registerActivityPage(Page.SIGN_IN_USER_NOT_CONFIRMED, ConfirmUserByCodeScreenActivity::class)
        registerActivityPage(Page.CONFIRM_USER_CALL, ConfirmUserByPhoneCallScreenActivity::class)
        registerActivityPage(Page.CHANGE_PASSWORD, ChangePasswordActivity::class)
        registerActivityPage(Page.RESET_PASSWORD, ResetPasswordLoginScreenActivity::class)
        registerActivityPage(Page.RESET_PASSWORD_CONFIRM_DIAL, ResetPasswordConfirmByPhoneCallScreenActivity::class)
        registerActivityPage(Page.RESET_PASSWORD_CONFIRM_CODE, ResetPasswordConfirmByCodeScreenActivity::class)
        registerActivityPage(Page.RESET_PASSWORD_ENTER_NEW, ResetPasswordEnterNewScreenActivity::class)
        registerActivityPage(Page.ABOUT, AboutScreenActivity::class)
        registerActivityPage(Page.FAQ, FaqPlatformsActivity::class)
        registerActivityPage(Page.ANSWER, AnswerActivity::class)
        registerActivityPage(Page.FAQ_SECTIONS, FaqSectionsByPlatformActivity::class)
        registerActivityPage(Page.QUESTIONS, FaqQuestionsBySectionActivity::class)
        // Editing an existing profile and creating a new one open the same ProfileEditorActivity.
        registerActivityPage(Page.EDIT_PROFILE, ProfileEditorActivity::class)
        registerActivityPage(Page.NEW_PROFILE, ProfileEditorActivity::class)
        registerActivityPage(Page.CURRENT_PROFILE, CurrentProfileEditorActivity::class)
        registerActivityPage(Page.ARE_YOU_ADULT, AdultCheckActivity::class)
        registerActivityPage(Page.MANAGE_ACCOUNT, ManageAccountActivity::class)
        registerActivityPage(Page.CARDS, MyCardsActivity::class)
        registerActivityPage(Page.SECURITY, SecurityActivity::class)
        registerActivityPage(Page.USER_RECOMMENDATIONS, UserRecommendationsActivity::class)
    }

    /**
     * The application instance is passed so the handler can act on activities of the listed
     * classes.
     */
    private fun initPictureInPicture() {
        val activityClasses = setOf(PlayerScreenActivity::class)
        PictureInPictureSwitchHandler.install(TvApplication.instance, activityClasses)
    }

    /**
     * PageLauncher opens pages for Navigator. The pages come from the registry filled by
     * registerPages.
     */
    private fun initPageNavigator() {
        Navigator.getInstance().init(PageLauncher(), PageActivityRegistry.pages)
    }

    /**
     * Built on each onReceive from resources and build flags. For example, on an Amazon variant
     * that also has Google, the third argument is false; on a non-Amazon variant it is false too.
     */
    private fun buildRecommendationConfig(): ChannelsConfig = ChannelsConfig(
            TvApplication.instance.getString(R.string.deeplink_scheme),
            R.drawable.icon,
            Variant.isAmazon && !Variant.isAmazonWithGoogle,
            TvApplication.instance.resources.getBoolean(R.bool.is_launcher)
    )

    companion object {
        // The same tag is used both to look up and to add the keys fragment. Changing it in one
        // place only would add a new fragment on every lookup.
        private const val USER_SWITCH_KEYS_HANDLER = "userSwitchKeysHandler"

        // Like registerActivityPage, but passes launch flags through to the registry with the
        // activity class.
        private fun registerActivityWithFlags(page: String, activityClass: KClass<out Activity>, flags: Int) {
            PageActivityRegistry.registerActivity(page, activityClass.java, flags)
        }

        // Writes the fragment into the shared registry that registerPages hands to
        // PageActivityRegistry, then maps the page to the given activity.
        private fun registerFragmentWithActivity(page: String, activityClass: KClass<out Activity>, fragmentClass: KClass<out Fragment>) {
            FragmentRegistryProvider.getRegistry().register(page, fragmentClass.java)
            registerActivityPage(page, activityClass)
        }

        // Converts the Kotlin class to a Java class, because PageActivityRegistry takes Java
        // classes.
        fun registerActivityPage(page: String, activityClass: KClass<out Activity>) {
            PageActivityRegistry.registerActivity(page, activityClass.java)
        }

        // Always hosts the fragment in MainScreenActivity. The page is mapped to
        // MainScreenActivity once inside registerFragmentWithActivity and once more on the next
        // line.
        fun registerFragmentPage(page: String, fragmentClass: KClass<out Fragment>) {
            registerFragmentWithActivity(page, MainScreenActivity::class, fragmentClass)
            registerActivityPage(page, MainScreenActivity::class)
        }
    }
}
