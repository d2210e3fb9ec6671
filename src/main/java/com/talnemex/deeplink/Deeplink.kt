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
    private fun createRoute(navigate: Router.() -> Unit): (Router, Bundle) -> Unit = { r, _ -> r.navigate()}

    private fun createIdRoute(navigate: Router.(String) -> Unit): (Router, Bundle) -> Unit = { r, b ->
        r.navigate(b.getString("id") ?: "")
    }

    private fun createIdAndStackFlag(navigate: Router.(String, Boolean) -> Unit): (Router, Bundle) -> Unit = { r, b ->
        val withStack = b.getString("without_task_stack") == "true"
        r.navigate(b.getString("id") ?: "", withStack)
    }

    private val route = ::createRoute
    private val byId = ::createIdRoute
    private val byIdAndStackFlag = ::createIdAndStackFlag
    private val broadcast = ::createBroadcastRoute

    private fun createBroadcastRoute(page: String): (Router, Bundle) -> Unit = { _, args ->
        val bs = BroadcastSender.getInstance()
        val intent = Intent(page)

        // The flag arrives as a string in the deeplink, receivers read it as a boolean
        if (args.getString("without_task_stack") == "true")
            args.putBoolean("without_task_stack", true)
        intent.putExtras(args)
        bs.send(intent)
    }

    private fun createIdBundle(id: String) = Bundle().apply { putString("id", id) }

    init {
        val defaultArgs = listOf("autoplay" to true.toString())

        addDefaultRoute(route { showHome() })
        addRoute("", route { showDefault() })
        addRoute("main", route { showDefault() })
        addRoute("about", route(Router::showAbout))
        addRoute("archive", route { showArchive() })
        addRoute("program_events/{id}", byId { showEventDetails(it) })
        addRoute("products", route { showSubscriptions() })
        addRouteWithParams("channels/{id}", byIdAndStackFlag { id, withStack -> showContent(ContentIdentity.channel(id), withStack) }, defaultArgs)
        addRouteWithArgs("channels", createIdBundle("tv"), byId { showPageById(it) })
        addRoute("channels/{channel_id}/program_event/{id}", broadcast(Page.EVENT_DETAILS))
        addRoute("channels/{id}", byIdAndStackFlag { id, withStack -> showChannelDetails(IdentityFactory.fromId(id), withStack) })
        addRouteWithParams("movies/{id}", byIdAndStackFlag { id, withStack -> showContent(ContentIdentity.movie(id), withStack) }, defaultArgs)
        addRoute("movies/{id}", byIdAndStackFlag { id, withStack -> showMovieDetails(IdentityFactory.fromId(id), withoutTaskStack = withStack) })
        addRouteWithParams("episodes/{id}", byIdAndStackFlag { id, withStack -> showContent(ContentIdentity.episode(id), withStack) }, defaultArgs)
        addRoute("episodes/{id}", byIdAndStackFlag { id, withStack -> showSeriesDetailsByEpisodeId(IdentityFactory.fromId(id), withoutTaskStack = withStack) })
        addRouteWithParams("series/{id}", byIdAndStackFlag { id, withStack -> showContent(ContentIdentity.series(id), withStack) }, defaultArgs)
        addRoute("series/{id}", byIdAndStackFlag { id, withStack -> showSeriesDetails(IdentityFactory.fromId(id), withoutTaskStack = withStack) })
        addRoute("series/{id}/{season_id}", byIdAndStackFlag { id, withStack -> showSeriesDetails(IdentityFactory.fromId(id), withoutTaskStack = withStack) })
        addRoute("products/{id}", byId { showProductDetailsInfo(it) })
        addRoute("promo") { r, a -> r.showPromoCode(a.getString("promo_code")) }
        addRoute("featured_products/{id}", byId { showProductDetailsInfo(it) })
        addRoute("matches/{id}", byId { showMatchDetails(IdentityFactory.fromId(it)) })
        addRoute("collections/{id}", byId { showCollectionDetailsById(IdentityFactory.fromId(it)) })
        addRoute("search") { r, a -> r.showSearch(a.getString("search")) }
        addRoute("command/{id}", byId {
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
