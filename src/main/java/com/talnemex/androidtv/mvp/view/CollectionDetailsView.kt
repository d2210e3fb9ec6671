/*
 * Shows a collection as one list whose first row is an optional filter panel, followed by the
 * collection's items. The presenter pushes state through renderState. Tapping a filter goes to the
 * presenter, which calls openFilterDialog to open the filter editor for a result.
 * handleActivityResult stores the returned group and options in pendingFilter and passes them to
 * the presenter right away, or in onStart if no presenter is attached yet.
 */
package com.talnemex.androidtv.mvp.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.activity.EditContentFiltersActivity
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.mvp.MvpView
import com.talnemex.utils.Log
import com.talnemex.v3.contract.CollectionDetailsContract
import com.talnemex.v3.contract.CollectionDetailsPresenter2
import com.talnemex.v3.contract.CollectionViewState
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.features.filters.items.DiffAdapterItems
import com.talnemex.v3.items.EmptySmallHeaderItem
import com.talnemex.difflist.DiffListData

class CollectionDetailsView(
    private val router: Router,
    private val startActivityForResult: (Intent, Int, Bundle?) -> Unit,
    private val list: RecyclerView,
    private val loadingIndicator: View,
    private val offlineLabel: View,
    private val isOffline: Boolean = false,
    private val visibilityListener: ((Boolean) -> Unit)? = null,
    orbsHandler: OrbsHandler? = null
) : MvpView<CollectionDetailsPresenter2>(),
    CollectionDetailsContract,
    MainScreenCallback {

    /**
     * Filter group and options returned by the editor, held until a presenter can apply them; null
     * when nothing is waiting.
     */
    private var pendingFilter: Pair<CollectionFilter.OptionsGroup, HashSet<FilterOption>>? = null

    private val itemsList = ItemsListView(
        router = router,
        list = list,
        loadingIndicator = loadingIndicator,
        offlineLabel = offlineLabel
    )

    init {
        list.isFocusable = false
        // The focus helper is built only when there is a listener, and its callback sends the same
        // boolean to the visibility listener and the orbs handler, whichever exist.
        if (orbsHandler != null || visibilityListener != null) {
            FocusLoadHelper(list, orbsPlace = orbsHandler != null) { visibilityListener?.invoke(it); orbsHandler?.updateOrbs(it) }
        }
    }

    private fun navigateToFilter(filter: CollectionFilter, viewsTransitionList: List<View>) {
        presenter?.onFilterSelected(filter, viewsTransitionList)
    }

    private fun applyPendingFilter() {
        // Without a presenter the filter stays pending; it is cleared only after being applied, so
        // one result is never applied twice.
        presenter?.let {
            pendingFilter?.let { (filter, list) ->
                it.applyFilter(filter, list)
                pendingFilter = null
            }
        }
    }

    override fun openFilterDialog(
        filter: CollectionFilter.OptionsGroup,
        transitedViews: List<View>
    ) {
        val intent = EditContentFiltersActivity.HELPER.createIntent(list.context, filter, filter.name.orEmpty())

        // Request code 1 must match the check in handleActivityResult. The list's context is cast
        // to Activity for the shared-element options, so this view needs an Activity context; only
        // the first transited view, if any, takes part.
        startActivityForResult(
            intent,
            1,
            EditContentFiltersActivity.HELPER.createSharedElementOptions(
                list.context as Activity,
                transitedViews.firstOrNull()
            )
        )
    }

    override fun onStart() {
        super.onStart()
        applyPendingFilter()
    }

    override fun renderState(state: CollectionViewState) {
        val filterItemsData = state.filters
        val collection = state.content
        Log.d(this, "renderState isLoading=${collection.data.isLoading} filters=$filterItemsData")
        // The filter panel exists only when there are filter items; otherwise the first element of
        // the mixed list is null.
        val filterPanelItem = filterItemsData.items.takeIf { it.isNotEmpty() }?.let {
            DiffAdapterItems(
                items = it,
                transitionListener = object : ItemTransitionListener<CollectionFilter> {
                    override fun onItemTransition(item: CollectionFilter, transitedViews: List<View>) {
                        // When offline, an empty view list is sent, so no views are offered for a
                        // shared-element transition.
                        navigateToFilter(item, transitedViews.takeUnless { isOffline } ?: listOf())
                    }
                }
            )
        }

        val adapterItems = collection.data.list
        val mixedItems = listOf(
            filterPanelItem,
            *adapterItems.toTypedArray()
        )

        // The collection's loading flag is passed as hasMore, and the offline flag comes from the
        // collection state rather than the constructor's isOffline.
        itemsList.setItems(
            ListUpdate(
                isOffline = collection.isOffline,
                data = DiffListData(
                    hasMore = collection.data.isLoading,
                    items = mixedItems
                )
            )
        )
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true only for a successful request-1 result with data, even if no filter can be
        // extracted from it; any other result returns false for the caller to handle.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            EditContentFiltersActivity.HELPER.extractResult(data)?.let {
                pendingFilter = it
                Log.d(this, "handleActivityResult onDialogClosed filter= ${it.first}selected = ${it.second}")
                applyPendingFilter()
            }
            return true
        }
        return false
    }

    override fun onPanelOffsetChanged(offset: Float, compression: Float) {
        itemsList.onPanelOffsetChanged(offset, compression)
    }

    override fun setTitle(title: String) {
        // A view created offline shows an empty small header instead of the collection title.
        itemsList.setHeader(if (isOffline) EmptySmallHeaderItem else CollectionTitle(title))
    }

}
