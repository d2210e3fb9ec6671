package com.talnemex.smartphone

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import com.talnemex.activity.ExtraVideoActivity
import com.talnemex.activity.PageContainerActivity
import com.talnemex.app.Page
import com.talnemex.pagemanager.FragmentRegistryProvider
import com.talnemex.pagemanager.PageActivityRegistry
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.kotlin.extensions.rx.subscribeOnSuccess
import com.talnemex.utils.AuthConfigManager
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.activity.AccountActivity
import com.talnemex.v3.activity.DisableAdsScreenActivity
import com.talnemex.v3.activity.SignInDefaultActivity
import com.talnemex.v3.activity.CashPaymentActivity
import com.talnemex.smartphone.screens.downloads.main.DownloadsScreenFragment
import com.talnemex.smartphone.screens.downloads.series.SeriesDownloadScreenFragment
import com.talnemex.smartphone.screens.downloads.settings.DownloadsSettingsScreenFragment
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionActivity
import com.talnemex.smartphone.screens.noInternet.NoInternetFragment
import com.talnemex.v3.activity.ChannelDetailsStubActivity
import com.talnemex.v3.activity.ConfirmUserBySmsScreenActivity
import com.talnemex.v3.activity.ExternalPaymentActivity
import com.talnemex.v3.activity.MovieDetailsStubActivity
import com.talnemex.v3.activity.NewCardPaymentActivity
import com.talnemex.v3.activity.PlayerScreenActivity
import com.talnemex.v3.activity.ProfilesListActivity
import com.talnemex.v3.activity.PromoCodeActivity
import com.talnemex.v3.activity.PromoProductsActivity
import com.talnemex.v3.activity.ResetPasswordConfirmBySmsScreenActivity
import com.talnemex.v3.activity.ResetPasswordLoginScreenActivity
import com.talnemex.v3.activity.SecurityActivity
import com.talnemex.v3.activity.SubscriptionsScreenActivity
import com.talnemex.v3.activity.SeriesDetailsStubActivity
import com.talnemex.v3.fragment.BlocksPageFragment
import com.talnemex.v3.fragment.ChannelsPageFragment
import com.talnemex.v3.fragment.CompetitionEventsCalendarFragment
import com.talnemex.v3.fragment.CompetitionMatchesCalendarFragment
import com.talnemex.v3.fragment.ContinueWatchingPageFragment
import com.talnemex.v3.fragment.FaqTabFragment
import com.talnemex.v3.fragment.FavoriteChannelsFragment
import com.talnemex.v3.fragment.FavoriteMoviesFragment
import com.talnemex.v3.fragment.FeaturedProductsPageFragment
import com.talnemex.v3.fragment.GroupTablesScreenFragment
import com.talnemex.v3.fragment.MoviesPageFragment
import com.talnemex.v3.fragment.SeriesPageFragment
import com.talnemex.v3.fragment.SingleTableStageScreenFragment
import kotlin.reflect.KClass

/**
 * The phone's page registry: on a screen that is not a television, the pages the phone has screens for
 * open in its page container (fragment pages) or in their own activities. It gets the app's init broadcast
 * after the TV's receiver and replaces the TV's entries for those pages; the others stay.
 */
class LibraryInit : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val uiMode = context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION) return
        PageActivityRegistry.setMainActivity(PageContainerActivity::class.java)
        registerFragmentPage(Page.BLOCKS_PAGE, BlocksPageFragment::class)
        registerFragmentPage(Page.MOVIES, MoviesPageFragment::class)
        registerFragmentPage(Page.SERIALS, SeriesPageFragment::class)
        registerFragmentPage(Page.FEATURED_PRODUCTS, FeaturedProductsPageFragment::class)
        registerFragmentPage(Page.CONTINUE_WATCHING, ContinueWatchingPageFragment::class)
        registerFragmentPage(Page.FAVORITE_CHANNELS, FavoriteChannelsFragment::class)
        registerFragmentPage(Page.FAVORITE_MOVIES, FavoriteMoviesFragment::class)
        registerFragmentPage(Page.EPG, ChannelsPageFragment::class)
        registerFragmentPage(Page.FAQ, FaqTabFragment::class)
        registerFragmentPage(Page.COMPETITION_EVENTS, CompetitionEventsCalendarFragment::class)
        registerFragmentPage(Page.COMPETITION_MATCHES, CompetitionMatchesCalendarFragment::class)
        registerFragmentPage(Page.COMPETITION_TABLES, GroupTablesScreenFragment::class)
        registerFragmentPage(Page.SINGLE_STAGE_TABLE, SingleTableStageScreenFragment::class)
        registerFragmentPage(Page.DOWNLOADS, DownloadsScreenFragment::class)
        registerFragmentPage(Page.DOWNLOADED_EPISODES, DownloadsScreenFragment::class)
        registerFragmentPage(Page.DOWNLOAD_SERIES, SeriesDownloadScreenFragment::class)
        registerFragmentPage(Page.DOWNLOADS_SETTINGS, DownloadsSettingsScreenFragment::class)
        // The offline start's page (until the device is online again) and the geo-restriction page.
        registerFragmentPage(Page.NO_INTERNET_STUB, NoInternetFragment::class)
        registerActivityPage(Page.GEO_RESTRICT, GeoRestrictionActivity::class)
        // A content's page is the player screen, which plays it over its details; the stubs stay for their own pages.
        listOf(Page.MAIN_PLAYER, Page.CHANNEL_DETAILS, Page.MOVIE_DETAILS, Page.SERIAL_DETAILS, Page.EVENT_DETAILS,
            Page.MATCH_DETAILS, Page.NEWS_DETAILS).forEach { registerActivityPage(it, PlayerScreenActivity::class) }
        registerActivityPage(Page.CHANNEL_DETAILS_STUB, ChannelDetailsStubActivity::class)
        registerActivityPage(Page.MOVIE_DETAILS_STUB, MovieDetailsStubActivity::class)
        registerActivityPage(Page.SERIAL_DETAILS_STUB, SeriesDetailsStubActivity::class)
        // Trailers and match highlights play in the phone's own video screen.
        registerActivityPage(Page.TRAILER, ExtraVideoActivity::class)
        registerActivityPage(Page.HIGHLIGHT, ExtraVideoActivity::class)
        // Password reset by the code sent by SMS; the new password is typed on the shared screen.
        registerActivityPage(Page.RESET_PASSWORD, ResetPasswordLoginScreenActivity::class)
        registerActivityPage(Page.RESET_PASSWORD_CONFIRM_CODE, ResetPasswordConfirmBySmsScreenActivity::class)
        // A new user confirms the sign-up with the code sent by SMS.
        registerActivityPage(Page.CONFIRM_USER_CODE, ConfirmUserBySmsScreenActivity::class)
        // The user's subscriptions and the plans on sale.
        registerActivityPage(Page.SUBSCRIPTIONS, SubscriptionsScreenActivity::class)
        // Promo codes and the payment pages of the payment flow.
        registerActivityPage(Page.PROMO_CODE, PromoCodeActivity::class)
        registerActivityPage(Page.PROMO_PRODUCTS, PromoProductsActivity::class)
        registerActivityPage(Page.PAYMENT_CASH, CashPaymentActivity::class)
        registerActivityPage(Page.PAYMENT_EXTERNAL, ExternalPaymentActivity::class)
        registerActivityPage(Page.PAYMENT_NEW_CARD, NewCardPaymentActivity::class)
        registerActivityPage(Page.DISABLE_ADS, DisableAdsScreenActivity::class)
        // The menu's profile mode: the account's profiles and its account page, which leads to security.
        registerActivityPage(Page.USER_PROFILES, ProfilesListActivity::class)
        registerActivityPage(Page.ACCOUNT, AccountActivity::class)
        registerActivityPage(Page.SECURITY, SecurityActivity::class)
        // The sign-in form the server's config names: the phone has its own screen for the default form (the TV's
        // receiver registers its own only on a TV); the implicit one stays the TV's.
        ConnectionManager.waitUntilOnline(AuthConfigManager.getConfigAsync()).subscribeOnSuccess { item ->
            if (item?.loginFormType != AuthConfigItem.LoginFormType.IMPLICIT) {
                PageActivityRegistry.registerActivity(Page.SIGN_IN, SignInDefaultActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                PageActivityRegistry.registerActivity(Page.PHONE_SIGN_IN, SignInDefaultActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }

    private fun registerFragmentPage(page: String, fragment: KClass<out Fragment>) {
        FragmentRegistryProvider.getRegistry().register(page, fragment.java)
        registerActivityPage(page, PageContainerActivity::class)
    }

    private fun registerActivityPage(page: String, activity: KClass<out Activity>) =
        PageActivityRegistry.registerActivity(page, activity.java)
}
