/*
 * Picks the page to open at start-up, shows it through PageNavigator and closes itself.
 * buildLaunchPage first tries resolveStartPage, which can give a page only when this app is a home
 * launcher. Otherwise it combines the overridable launchAllowed with the server availability
 * check, made on a first creation only, and getLauncherPage turns the result into a page. onCreate
 * subscribes, shows the page, passes any push extras on and finishes, and onDestroy drops the
 * subscription.
 */
package com.talnemex.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.talnemex.analytics.ResourceType
import com.talnemex.api.Api
import com.talnemex.api.ApiErrorHandler
import com.talnemex.app.Page
import com.talnemex.app.ResourcesNotFoundHandler
import com.talnemex.app.TvApplication
import com.talnemex.baselib.recievers.BasePushMessageReceiver
import com.talnemex.kotlin.extensions.rx.subscribeBySingle
import com.talnemex.mvp.interactors.AsyncResult
import com.talnemex.utils.FeaturesHelper
import com.talnemex.utils.FtuInteractor
import com.talnemex.utils.LocalBroadcastUtils
import com.talnemex.utils.Log
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.interactors.pages.GetLauncherPageInteractor
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.lib.R
import androidx.core.os.bundleOf
import rx.Single
import rx.Subscription

/**
 * Chooses the start page and opens it.
 */
open class LauncherActivity : AppCompatActivity() {
    companion object {
        /**
         * Runs once when the class loads, so AppCompat can inflate vector drawables from resources
         * before any launcher instance exists.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Posts finish through runOnUiThread, so it runs on the UI thread whichever thread
         * delivers the page.
         */
        private fun finishLauncher(activity: Activity) {
            activity.runOnUiThread(activity::finish)
        }

        /**
         * Not allowed gives GEO_RESTRICT. When allowed and new features exist with a registered
         * page, it gives NEW_FEATURES. Otherwise the server item's key is the page, with the item
         * as "item" argument and its resource type and id for analytics.
         */
        private fun getLauncherPage(allowed: Boolean): Single<LauncherPage> = if (allowed) {
            if (FeaturesHelper().hasNewFeatures() && PageNavigator.hasPage(Page.NEW_FEATURES)) {
                Single.just(LauncherPage(Page.NEW_FEATURES, null, null))
            } else {
                GetLauncherPageInteractor().interact(AsyncResult()).map { item ->
                    LauncherPage(item.key, bundleOf("item" to item), item.resourceType to item.id)
                }.onErrorReturn { LauncherPage(if (ApiErrorHandler.isOfflineError(it)) Page.NO_INTERNET_STUB else "", null, null) }
            }
        } else {
            Single.just(LauncherPage(Page.GEO_RESTRICT, null, null))
        }
    }

    private val availabilityCheckEnabled by lazy { resources.getBoolean(R.bool.availability_check_needed) }
    private val lastStartedActivityClass: Class<*>? by lazy { StartsManager.getInstance().activityClass }
    private val wasInBackground: Boolean by lazy { StartsManager.getInstance().wasInBackground }
    /**
     * True when some activity of this package answers MAIN with the HOME category.
     */
    private val isLauncher by lazy {
        packageManager
            .queryIntentActivities(Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
            }, 0)
            .any { it.activityInfo.packageName == packageName }
    }

    /**
     * With the flag set, any successful availability call counts as available and any error as
     * unavailable.
     */
    private val isAvailable = RxSingleCache<Boolean>(
        getter = {
            if (availabilityCheckEnabled)
                Api().checkAvailability().map { true }.onErrorReturn { false }
            else Single.just(true)
        }
    )

    private var subscription: Subscription? = null

    protected open fun launchAllowed(): Single<Boolean> = Single.just(true)

    /**
     * Null unless this app is a home launcher. With FTU on, it gives FTU when a redirect is needed
     * and blank otherwise. Next comes LAST_ACTIVITY when an activity was recorded.
     */
    private fun resolveStartPage() = when {
        !isLauncher -> null
        FtuInteractor.isEnabled() && needsFtuRedirect -> Page.FTU
        FtuInteractor.isEnabled() -> ""
        lastStartedActivityClass != null -> Page.LAST_ACTIVITY
        else -> null
    }

    /**
     * Redirect when the app was in the background or the last started activity is not FTU's own.
     */
    private val needsFtuRedirect
        get() = wasInBackground || FtuInteractor.getActivityClass() != lastStartedActivityClass

    private fun buildLaunchPage(isFresh: Boolean): Single<LauncherPage> {
        val startPage = resolveStartPage()
        return when {
            startPage != null -> Single.just(LauncherPage(startPage, null, null))
            else -> launchAllowed().flatMap { allowed ->
                if (allowed and isFresh)
                    // Example: allowed and fresh, but the availability call fails, so false
                    // reaches getLauncherPage and GEO_RESTRICT opens. A recreated activity skips
                    // the check.
                    isAvailable.get().flatMap { getLauncherPage(it) }
                else
                    getLauncherPage(allowed)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Kept so that after a failed creation the retry starts with the window callback from
        // before the first attempt.
        val alternativeCallback = window.callback
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Resources.NotFoundException) {
            Log.e(this, "Error creating activity", e)
            setTheme(android.R.style.Theme_Light)
            window.callback = alternativeCallback
            super.onCreate(savedInstanceState)
            ResourcesNotFoundHandler.handle(this, e)
            return
        }
        LocalBroadcastUtils.getManager().sendBroadcast(Intent("launcher_start_action"))
        Log.log(this, "activity created: ${LauncherActivity::class.java.simpleName}")
        // isFresh is true only on a first creation, not when restored from saved state.
        subscription = buildLaunchPage(savedInstanceState == null).subscribeBySingle { (page, args, analyticsInfo) ->
            Log.log(this, "launching page=$page ")
            if (!isFinishing) {
                // A blank page, from an enabled FTU or a page lookup that failed while online, only
                // closes the launcher; one that failed offline opens the no-internet page.
                if (page.isNotBlank()) {
                    PageNavigator.showPage(page, args = args, data = analyticsInfo)
                }
                // A tapped push notification brings the push's data: the app's push receiver acts on it, on the UI
                // thread.
                intent.getBundleExtra(BasePushMessageReceiver.KEY_INTENT_PUSH)?.let { push ->
                    runOnUiThread {
                        TvApplication.getInstance().createPushReceiver()?.run {
                            setContext(this@LauncherActivity)
                            receiveIntent(Intent(BasePushMessageReceiver.INTENT_FILTER_PUSH_RECEIVED).putExtras(push))
                        }
                    }
                }
                finishLauncher(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a late result from showing a page or finishing after destruction.
        subscription?.unsubscribe()
    }

    private data class LauncherPage(val page: String,
                                    val args: Bundle?,
                                    val analyticInfo: Pair<ResourceType, String>?)
}
