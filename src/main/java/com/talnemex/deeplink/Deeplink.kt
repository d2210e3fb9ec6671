/*
 * Maps deeplink path patterns to handlers that act on a Router, registering them all once in the
 * init block of a singleton. Small factories wrap Router extension lambdas into (Router, Bundle)
 * handlers: one ignores the bundle, one passes the "id" entry, one also passes the
 * "without_task_stack" flag, and a broadcast variant sends the bundle in an Intent instead of
 * calling the Router.
 */
package com.talnemex.deeplink

import android.content.Intent
import android.os.Bundle
import com.talnemex.app.Page
import com.talnemex.difflist.IdentityFactory
import com.talnemex.tools.dev.console.DevConsole
import com.talnemex.utils.BroadcastSender
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router

object Deeplink : DeeplinkBase<Router>() {
    /**
     * The bundle is ignored, so these routes only use the matched path itself.
     */
    private fun createRoute(navigate: Router.() -> Unit): (Router, Bundle) -> Unit = { r, _ -> r.navigate()}

    /**
     * A missing "id" becomes an empty string rather than null, and that empty string reaches the
     * navigate call.
     */
    private fun createIdRoute(navigate: Router.(String) -> Unit): (Router, Bundle) -> Unit = { r, b ->
        r.navigate(b.getString("id") ?: "")
    }

    private fun createIdAndStackFlag(navigate: Router.(String, Boolean) -> Unit): (Router, Bundle) -> Unit = { r, b ->
        val withoutTaskStack = b.getString("without_task_stack") == "true"
        r.navigate(b.getString("id") ?: "", withoutTaskStack)
    }

    /**
     * Function references let the registrations below read as route { }, byId { } and
     * broadcast(page).
     */
    private val route = ::createRoute
    private val byId = ::createIdRoute
    private val byIdAndStackFlag = ::createIdAndStackFlag
    private val broadcast = ::createBroadcastRoute

    /**
     * The page string becomes the Intent action, and the whole bundle goes along as extras.
     */
    private fun createBroadcastRoute(page: String): (Router, Bundle) -> Unit = { _, args ->
        val bs = BroadcastSender.getInstance()
        val intent = Intent(page)

        // The flag arrives as a string in the deeplink, receivers read it as a boolean
        if (args.getString("without_task_stack") == "true")
            args.putBoolean("without_task_stack", true)
        intent.putExtras(args)
        bs.send(intent)
    }

    /**
     * Gives routes that have no id in their path a fixed id, as "channels" and "onair" do below.
     */
    private fun createIdBundle(id: String) = Bundle().apply { putString("id", id) }

    init {
        // The value is the string "true", not a boolean, matching how the flag above is read from
        // strings.
        val defaultArgs = listOf("autoplay" to true.toString())

        addDefaultRoute(route { showHome() })
        addRoute("", route { showDefault() })
        addRoute("main", route { showDefault() })
        addRoute("about", route(Router::showAbout))
        addRoute("archive", route { showArchive() })
        addRoute("program_events/{id}", byId { showEventDetails(it) })
        addRoute("products", route { showSubscriptions() })
        // The channel, movie, episode and series patterns are each registered twice: once with the
        // autoplay default args to open the content, and once plainly to open its details screen.
        addRouteWithParams("channels/{id}", byIdAndStackFlag { id, withoutTaskStack -> showContent(ContentIdentity.channel(id), withoutTaskStack) }, defaultArgs)
        addRouteWithArgs("channels", createIdBundle("tv"), byId { showPageById(it) })
        // Neither channel_id nor id is read here; they reach the broadcast receiver only as Intent
        // extras.
        addRoute("channels/{channel_id}/program_event/{id}", broadcast(Page.EVENT_DETAILS))
        addRoute("channels/{id}", byIdAndStackFlag { id, withoutTaskStack -> showChannelDetails(IdentityFactory.fromId(id), withoutTaskStack) })
        addRouteWithParams("movies/{id}", byIdAndStackFlag { id, withoutTaskStack -> showContent(ContentIdentity.movie(id), withoutTaskStack) }, defaultArgs)
        addRoute("movies/{id}", byIdAndStackFlag { id, withoutTaskStack -> showMovieDetails(IdentityFactory.fromId(id), withoutTaskStack = withoutTaskStack) })
        addRouteWithParams("episodes/{id}", byIdAndStackFlag { id, withoutTaskStack -> showContent(ContentIdentity.episode(id), withoutTaskStack) }, defaultArgs)
        addRoute("episodes/{id}", byIdAndStackFlag { id, withoutTaskStack -> showSeriesDetailsByEpisodeId(IdentityFactory.fromId(id), withoutTaskStack = withoutTaskStack) })
        addRouteWithParams("series/{id}", byIdAndStackFlag { id, withoutTaskStack -> showContent(ContentIdentity.series(id), withoutTaskStack) }, defaultArgs)
        addRoute("series/{id}", byIdAndStackFlag { id, withoutTaskStack -> showSeriesDetails(IdentityFactory.fromId(id), withoutTaskStack = withoutTaskStack) })
        // The season_id segment is not read, so this opens the same series screen as
        // "series/{id}".
        addRoute("series/{id}/{season_id}", byIdAndStackFlag { id, withoutTaskStack -> showSeriesDetails(IdentityFactory.fromId(id), withoutTaskStack = withoutTaskStack) })
        addRoute("products/{id}", byId { showProductDetailsInfo(it) })
        // A missing promo_code is passed on as null.
        addRoute("promo") { r, a -> r.showPromoCode(a.getString("promo_code")) }
        addRoute("featured_products/{id}", byId { showProductDetailsInfo(it) })
        addRoute("matches/{id}", byId { showMatchDetails(IdentityFactory.fromId(it)) })
        addRoute("collections/{id}", byId { showCollectionDetailsById(IdentityFactory.fromId(it)) })
        addRoute("search") { r, a -> r.showSearch(a.getString("search")) }
        addRoute("command/{id}", byId {
            // The id is run as a console command, prefixed with "#".
            DevConsole.instance().execute("#$it")
        })
        addRoute("pages/{id}", byId { showPageById(it) })
        addRoute("blocks/{id}", broadcast(Page.LOAD_AND_SHOW_BLOCK))
        addRoute("audioshow/{id}", byId { showAudioshowDetails(IdentityFactory.fromId(it)) })

        addRouteWithArgs("onair", createIdBundle("tv"), byId { showPageById(it) })
        addRoute("{id}", byId { showPageById(it) })
        addRoute("news/{id}", byId { showNews(IdentityFactory.fromId(it)) })
    }
}
