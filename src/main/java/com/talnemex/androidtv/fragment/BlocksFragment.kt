/*
 * Blocks page of the main screen: supplies the layout, a presenter built from this page's item,
 * and a vertically laid out BlocksPageView bound to the layout's list, loading indicator and
 * offline label.
 */
package com.talnemex.androidtv.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.presenter.BlocksPagePresenter
import com.talnemex.androidtv.mvp.view.BlocksPageView
import com.talnemex.leanback.R
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl

/** A page of blocks (rows of collections) on the main screen; the main page is one. */
class BlocksFragment : MainScreenPageFragment<PageItem.Blocks, BlocksPagePresenter, BlocksPageView>() {
    override val layoutId: Int
        get() = R.layout.fragment_blocks

    /**
     * pageItem is read when the presenter is created, so it must already be set by then.
     */
    override fun createMvpPresenter(): BlocksPagePresenter = BlocksPagePresenter(pageItem)

    /**
     * Unlike the pages that fall back to an empty title, a page without a name gets no header at
     * all (null).
     */
    override fun createMvpView(view: View, activity: FragmentActivity): BlocksPageView = BlocksPageView(
            router = RouterImpl(activity),
            list = view.findViewById(R.id.list),
            loadingIndicator = view.findViewById(R.id.loadingIndicator),
            offlineLabel = view.findViewById(R.id.offlineLabel),
            orbsContentPlace = activity as? OrbsHandler,
            header = pageItem.name?.let { CollectionTitle(it) },
            horizontal = false)
}
