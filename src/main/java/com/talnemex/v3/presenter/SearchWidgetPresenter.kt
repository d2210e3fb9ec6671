/*
 * Drives a search widget: typed text goes into a SearchInteractor, each SearchState it emits is
 * shown on the view, and clicks or submits become navigation. The interactor reads the activity
 * wrapper through a lambda, so it sees whatever wrapper attach has set or detach has cleared at
 * the moment it asks. A submitted query is first offered to the developer console, and only if the
 * console does not take it is the query saved as a local suggestion and then broadcast or routed
 * to results. Detaching deactivates search before the wrapper is dropped.
 */
package com.talnemex.v3.presenter

import android.content.Intent
import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.difflist.DiffListItem
import com.talnemex.libcommonutils.Reporter
import com.talnemex.libcommonutils.TaskRunner
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.tools.dev.console.DevConsole
import com.talnemex.utils.BroadcastSender
import com.talnemex.utils.SearchActivityWrapper
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.talnemex.v3.entities.LocalSuggestionsManager
import com.talnemex.v3.interactors.SearchInteractor
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.SearchItem
import com.talnemex.v3.navigation.Router
import common.ui.search.contract.SearchState
import common.ui.search.contract.SearchWidgetActions
import common.ui.search.contract.SearchWidgetView

class SearchWidgetPresenter : MvpPresenter<SearchWidgetView>(), SearchWidgetActions {
    private var activityWrapper: SearchActivityWrapper? = null
    /**
     * Set only from interactor states: true for any state other than SearchState.Idle.
     */
    private var searchActive: Boolean = false
    /**
     * Last text from onQueryChanged; it is written back to the view on each attach and is what
     * searchByQuery submits.
     */
    private var _query: String = ""
    /**
     * The wrapper is read through the lambda on each use, so it is null while no view is attached.
     */
    private val searchInteractor = SearchInteractor { activityWrapper }

    // Hides the search and reports whether it was active before.
    fun isSearchActive(): Boolean {
        // Read before hideSearch, because a state emitted after deactivation may overwrite the
        // flag.
        val active = searchActive
        hideSearch()
        return active
    }

    override fun onItemClicked(item: SearchItem, router: Router) {
        when (val kind = item.kind) {
            // Query and suggestion items are searched with their own text and, unlike
            // searchByQuery, report no analytics event.
            SearchItem.Kind.Query, SearchItem.Kind.Suggestion -> searchQuery(router, item.text)
            is SearchItem.Kind.Content -> {
                // Search closes before navigating. Program events and radio stations open by id,
                // the other listed types by the whole list item, and unlisted types do nothing.
                hideSearch()
                val vodItem: DiffListItem = DiffListItem.from(item)
                when (kind.type) {
                    ContentType.PROGRAM_EVENTS -> router.openProgramEvent(vodItem.id)
                    ContentType.RADIO_STATIONS -> router.openRadioStation(vodItem.id)
                    ContentType.MOVIES -> router.openMovie(vodItem)
                    ContentType.SERIES -> router.openSeries(vodItem)
                    ContentType.CHANNELS -> router.openChannel(vodItem)
                    ContentType.AUDIOSHOWS -> router.openAudioshow(vodItem)
                    else -> Unit
                }
            }
            else -> Unit
        }
    }


    override fun searchByQuery(router: Router) {
        Reporter.report(AnalyticsEvents.search(_query, false))
        searchQuery(router, _query)
    }

    private fun searchQuery(router: Router, query: String) {
        // A true result means the console used the text as a command, so it is cleared rather than
        // saved or searched.
        if (!DevConsole.instance().tryExecute(query)) {
            LocalSuggestionsManager.save(query)
            // This resource flag picks a broadcast over posting the results screen to the router
            // through TaskRunner.
            if (appResources.getBoolean(R.bool.search_by_date_enabled))
                broadcastSearch(query)
            else
                TaskRunner.post { router.showSearchResults(query) }
        } else {
            // Clearing goes through onQueryChanged so that the interactor's query is reset as well
            // as the field.
            onQueryChanged("")
        }
    }

    private fun broadcastSearch(query: String) {
        // Receivers match the action "search_with_query" and read the text from the "query" extra.
        val intent = Intent("search_with_query").apply {
            putExtra("query", query)
        }
        BroadcastSender.getInstance().send(intent)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Wraps the most recently started activity, or stays null if there is none.
        activityWrapper = LastStartedActivityLink.get()?.let { SearchActivityWrapper(it) }
        viewContract?.setQueryText(_query)
        searchInteractor.toTask {
            searchActive = it != SearchState.Idle
            viewContract?.showState(it)
        }.runTask()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Hidden while the wrapper still exists, so deactivation runs with the activity available.
        hideSearch()
        activityWrapper = null
    }

    override fun showSearch() {
        searchInteractor.setActive(true)
    }

    override fun hideSearch() {
        searchInteractor.setActive(false)
    }

    override fun onQueryChanged(query: String) {
        _query = query
        searchInteractor.setQuery(query)
    }
}
