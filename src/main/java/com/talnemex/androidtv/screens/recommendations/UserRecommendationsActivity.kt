/*
 * Opens a TV list screen of user recommendations. It sets the layout, builds an ItemsListView from
 * views looked up by id and ties an ItemsListPresenter to the activity through MvpLifecycle. The
 * header title comes from the intent's "title" extra, or from a string resource when that extra is
 * missing. The presenter factory starts loading with GetUserRecommendations and default
 * PaginationParams. A lifecycle observer destroys the MvpLifecycle when the activity is destroyed.
 */
package com.talnemex.androidtv.screens.recommendations

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.androidtv.core.AndroidTvActivity
import com.talnemex.androidtv.mvp.view.ItemsListView
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.features.recommendations.GetUserRecommendations
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ItemsListPresenter
import com.talnemex.v3.items.CollectionTitle

class UserRecommendationsActivity : AndroidTvActivity() {
    /**
     * Views are memoized by id, so each id is looked up through findViewById only as needed by
     * findViewCached.
     */
    private val viewCache = HashMap<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_items_list)

        val router = RouterImpl(this)
        // The list is cast to a non-null type, so the layout must contain it; the loading
        // indicator and the offline label may be absent.
        val listView = ItemsListView(
            router = router,
            list = findViewCached(R.id.list) as ExtendedRecyclerView,
            loadingIndicator = findViewCached(R.id.loadingIndicator) as ProgressBar?,
            offlineLabel = findViewCached(R.id.offlineLabel) as TextView?,
            defaultHeader = CollectionTitle(
                intent.getStringExtra("title") ?: getString(R.string.recommended)
            )
        )

        // Loading starts inside the factory lambda, right after the presenter is built, not after
        // attachView.
        val mvpLifecycle = MvpLifecycle.create<ItemsListPresenter, ItemsListView>(this, "presenterKey") {
            ItemsListPresenter().apply {
                loadItems(
                    GetUserRecommendations(),
                    PaginationParams()
                )
            }
        }
        // Releases the presenter lifecycle together with the activity
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The presenter lifecycle is destroyed first, and then the observer
                    // unregisters itself so it does not fire again.
                    mvpLifecycle.destroy()
                    lifecycle.removeObserver(this)
                }
            }
        })
        // The view is attached only after the destroy observer is registered.
        mvpLifecycle.attachView(listView)
    }

    private fun findViewCached(@IdRes id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
