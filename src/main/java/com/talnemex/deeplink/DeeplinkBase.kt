package com.talnemex.deeplink

import android.net.Uri
import android.os.Bundle

/**
 * Routes deep links to navigation calls. A route pattern is a path such as "movies/{id}"; for a
 * custom scheme link the host is the first segment (app://movies/1), for a web link the path is
 * (https://host/movies/1). {name} segments and query parameters reach the route as strings in its
 * Bundle. Routes are tried in the order added; the first match runs, else the default route.
 */
open class DeeplinkBase<R> {
    private class Route<R>(
        val segments: List<String>,
        val requiredParams: List<Pair<String, String>>,
        val args: Bundle?,
        val action: (R, Bundle) -> Unit
    )

    private val routes = mutableListOf<Route<R>>()
    private var defaultRoute: ((R, Bundle) -> Unit)? = null

    fun addDefaultRoute(action: (R, Bundle) -> Unit) {
        defaultRoute = action
    }

    fun addRoute(pattern: String, action: (R, Bundle) -> Unit) = addRoute(pattern, emptyList(), null, action)

    /** The route matches only links whose query has all the given parameter values. */
    fun addRouteWithParams(pattern: String, action: (R, Bundle) -> Unit, params: List<Pair<String, String>>) =
        addRoute(pattern, params, null, action)

    /** The given args are added to what the link carries. */
    fun addRouteWithArgs(pattern: String, args: Bundle, action: (R, Bundle) -> Unit) = addRoute(pattern, emptyList(), args, action)

    private fun addRoute(pattern: String, params: List<Pair<String, String>>, args: Bundle?, action: (R, Bundle) -> Unit) {
        routes.add(Route(pattern.split('/').filter { it.isNotEmpty() }, params, args, action))
    }

    /**
     * @return false when no route, not even a default one, took the link
     */
    fun handle(uri: Uri, router: R): Boolean {
        val segments = if (uri.scheme == "http" || uri.scheme == "https") uri.pathSegments
        else listOfNotNull(uri.host?.takeIf { it.isNotEmpty() }) + uri.pathSegments
        val query = if (uri.isHierarchical) uri.queryParameterNames.associateWith { uri.getQueryParameter(it) } else emptyMap()
        for (route in routes) {
            if (route.requiredParams.any { (name, value) -> query[name] != value }) continue
            val args = match(route.segments, segments) ?: continue
            query.forEach { (name, value) -> args.putString(name, value) }
            route.args?.let { args.putAll(it) }
            route.action(router, args)
            return true
        }
        val default = defaultRoute ?: return false
        default(router, Bundle().apply { query.forEach { (name, value) -> putString(name, value) } })
        return true
    }

    private fun match(pattern: List<String>, segments: List<String>): Bundle? {
        if (pattern.size != segments.size) return null
        val args = Bundle()
        for ((part, segment) in pattern.zip(segments)) {
            when {
                part.startsWith("{") && part.endsWith("}") -> args.putString(part.substring(1, part.length - 1), segment)
                part != segment -> return null
            }
        }
        return args
    }
}
