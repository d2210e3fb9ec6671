package com.talnemex.androidtv.mvp.view

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.FilterableView
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.TitleWithSubtitleHeaderItem

class FilterableListView(
        router: Router,
        list: RecyclerView,
        loadingIndicator: View,
        offlineLabel: View,
        fragment: Fragment,
        private val title: String,
        canHandleContentPlaceForOrbs: OrbsHandler?

) : MvpView<Any>(), FilterableView, MainScreenCallback {

    private val recyclerView = list
    private val itemsListView = ItemsListView(
            router,
            recyclerView,
            loadingIndicator,
            offlineLabel,
            TitleWithSubtitleHeaderItem(title, null)
    )

    /**
     * Each filter change rebuilds the header with the title and the reported value as subtitle.
     * setHeader then re-renders the last list state, so the new subtitle shows without waiting for
     * new data.
     */
    private val filterView = FilterHelper(fragment, title) {
        getItemsView().setHeader(TitleWithSubtitleHeaderItem(title, it))
    }

    init {
        // The focus helper is only created when an orbs handler is given. The title view is bound as the list lays out
        // or scrolls; the menu orb's press binds it again and opens the filters as the title's click does.
        canHandleContentPlaceForOrbs?.let { handler ->
            FocusLoadHelper(recyclerView, orbsPlace = true) { updateTitle(); handler.handleContentPlace(it) { updateTitle(); getFilterView().openFromOrb() } }
        }
    }

    private fun updateTitle() {
        val header = recyclerView.findViewHolderForAdapterPosition(0)
        // A null holder or a missing view passes null on to setTitleView.
        getFilterView().setTitleView(header?.itemView?.findViewById(com.talnemex.leanback.R.id.title))
    }

    override fun getFilterView(): FilterHelper = filterView

    override fun getItemsView(): ItemsListView = itemsListView

    override fun onOffsetChanged(x: Float, y: Float) {
        getItemsView().onOffsetChanged(x, y)
    }
}
