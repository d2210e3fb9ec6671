/*
 * Shows one collection as a list made of an optional banner section, an optional filter row and
 * the content items. Data flows from the view model's state through showItems into ItemsListView,
 * while paging, content clicks and filter clicks go back to the view model. A filter edit request
 * starts EditContentFiltersActivity for a result, and that result is passed back through
 * applyFilter. Offsets can arrive before the list exists, so they are cached and applied once
 * onInitializationFinished builds it.
 */
package com.talnemex.androidtv.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.androidtv.activity.EditContentFiltersActivity
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.androidtv.mvp.view.ItemsListView
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.leanback.R
import com.talnemex.leanback.databinding.SingleCollectionBinding
import com.talnemex.mvvm.fields.FieldObserver
import com.talnemex.v3.contract.ContentListener
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.viewmodel.SingleCollectionViewModel
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.features.filters.items.DiffAdapterItems
import com.talnemex.v3.items.EmptySmallHeaderItem
import com.talnemex.difflist.DiffListData
import com.talnemex.mvvm.fragment.MvvmFragment

class SingleCollectionFragment : MvvmFragment<SingleCollectionBinding, SingleCollectionViewModel>(
    R.layout.fragment_single_collection, SingleCollectionViewModel::class.java
), MainScreenCallback {
    /**
     * This is read only in onInitializationFinished, so it must be set before then to get
     * focus-change flags.
     */
    var onStateListener: ((boolean: Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    /**
     * These keep the last values from setOffsets so a list created later starts with them.
     */
    private var offsetTop: Float = 0f
    private var offsetBottom: Float = 0f
    private lateinit var router: Router
    /**
     * This stays null until onInitializationFinished, and until then showItems and setOffsets do
     * nothing to it.
     */
    private var itemsList: ItemsListView? = null

    private val transitionListener = object : ItemTransitionListener<CollectionFilter> {
        override fun onItemTransition(item: CollectionFilter, views: List<View>) {
            // In offline mode the clicked views are dropped and an empty list is passed instead.
            viewModel.onFilterClick(item, if (viewModel.isOfflineMode()) emptyList() else views)
        }
    }

    private fun openFiltersEditor(filterGroup: CollectionFilter.OptionsGroup, clickedView: View?) {
        val a = activity ?: return
        // A view no longer attached to a window is replaced by null before it is used for the
        // transition options.
        val targetView = clickedView.takeIf { it?.isAttachedToWindow == true }
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(
            EditContentFiltersActivity.createIntent(a, filterGroup, filterGroup.name.orEmpty()),
            1,
            EditContentFiltersActivity.createSharedElementOptions(a, targetView)
        )
    }

    /**
     * Entries are ordered banner, filters, then items, and a null or empty banner or filter list
     * adds nothing. For example, no banners, three filters and five items give six entries.
     */
    private fun showItems(data: SingleCollectionViewModel.State) {
        itemsList?.let {
            val newBanner = data.banners?.takeIf { it.isNotEmpty() }?.let {
                BannerSection(items = it)
            }
            val categories = data.filters?.takeIf { it.isNotEmpty() }?.let {
                DiffAdapterItems(
                    items = it,
                    transitionListener = transitionListener
                )
            }
            val items = listOfNotNull(newBanner, categories, *data.items.toTypedArray())
            it.setItems(ListUpdate(data.offlineStatus, DiffListData(items, data.pagingState)))
        }
    }

    override fun onInitializationFinished(savedInstanceState: Bundle?) {
        val activity = activity ?: return

        router = RouterImpl(activity)
        // The focus helper is made only when there is an OrbsHandler activity or a listener to
        // notify.
        if (activity is OrbsHandler || onStateListener != null) {
            val recyclerView: ExtendedRecyclerView? = view?.findViewById(R.id.singleCollectionRecycler)
            if (recyclerView != null) {
                // Each focus change goes both to onStateListener and, when present, to the
                // activity's orbs.
                val onFocusChanged: (Boolean) -> Unit = {
                    onStateListener?.invoke(it)
                    (activity as? OrbsHandler)?.changeOrbsVisibility(it)
                }
                FocusLoadHelper(
                    recyclerView = recyclerView,
                    orbsPlace = activity is OrbsHandler,
                    consumer = onFocusChanged
                )
            }
        }

        // The list must exist before the observers are registered below, or the first state would
        // be skipped by showItems.
        itemsList = ItemsListView(
            router = router,
            list = requireView().findViewById(R.id.singleCollectionRecycler),
            loadingIndicator = requireView().findViewById<ProgressBar>(R.id.singleCollectionLoading),
            offlineLabel = requireView().findViewById<TextView>(R.id.singleCollectionOffline)
        ).apply {
            presenter = (object : ContentListener {
                override fun onEndReached() {
                    viewModel.loadMore()
                }

                override fun onContentClick(content: ContentIdentity) {
                    viewModel.onContentClick(content)
                }
            })

            setHeader(
                if (viewModel.isOfflineMode().not()) {
                    // Outside offline mode the header shows the collection name, and a null name
                    // becomes an empty title.
                    CollectionTitle(viewModel.collectionInfo().collection().name.orEmpty())
                } else {
                    EmptySmallHeaderItem
                }
            )
            // This applies offsets that were received before the list existed.
            setOffsets(offsetTop, offsetBottom)
        }

        with(viewModel) {
            // Both observers use the view lifecycle, so they stop when the view is destroyed.
            itemsState().observe(viewLifecycleOwner, FieldObserver { showItems(it) })
            filterEditRequests().observeEvent(viewLifecycleOwner, FieldObserver { openFiltersEditor(it.first, it.second) })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1 with RESULT_OK and non-null data applies a filter, and any other result
        // is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val (filterGroup, option) = EditContentFiltersActivity.extractResult(it)
                viewModel.applyFilter(filterGroup, option)
            }
        }
    }

    override fun setOffsets(top: Float, bottom: Float) {
        // The values are stored even while itemsList is null so a later list gets them.
        offsetTop = top
        offsetBottom = bottom
        itemsList?.setOffsets(top, bottom)
    }

    override fun onDestroyView() {
        // The list is detached before the superclass tears the view down.
        itemsList?.detach()
        super.onDestroyView()
    }
}
