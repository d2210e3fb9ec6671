/*
 * Archive page of the main screen: supplies its layout, an ArchivePagePresenter built with no
 * arguments, and an ArchivePageView bound to that layout's list.
 */
package com.talnemex.androidtv.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.presenter.ArchivePagePresenter
import com.talnemex.androidtv.mvp.view.ArchivePageView
import com.talnemex.leanback.R
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl

/** The archive (catch-up) page of the main screen: channels with their past events. */
class ArchiveFragment : MainScreenPageFragment<PageItem.BuiltIn, ArchivePagePresenter, ArchivePageView>() {
    override val layoutId: Int
        get() = R.layout.fragment_archive

    /**
     * The presenter takes no page item, so what it shows does not depend on this page's fields.
     */
    override fun createMvpPresenter(): ArchivePagePresenter = ArchivePagePresenter()

    /**
     * A page without a name gets an empty title; orbsContentPlace is null when the hosting
     * activity is not an OrbsHandler.
     */
    override fun createMvpView(view: View, activity: FragmentActivity): ArchivePageView = ArchivePageView(
            router = RouterImpl(activity),
            list = view.findViewById(R.id.list),
            header = CollectionTitle(pageItem.name.orEmpty()),
            orbsContentPlace = activity as? OrbsHandler)
}
