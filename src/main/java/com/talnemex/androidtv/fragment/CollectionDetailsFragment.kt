/*
 * Shows the details of one collection on a main-screen page. It builds a
 * CollectionDetailsPresenter from the collection id in the fragment arguments and a
 * CollectionDetailsView from the layout. The view can launch activities for a result through this
 * fragment, and onActivityResult hands those results back to it. A navigation callback set through
 * setCallback becomes the view's visibility listener, so it has to be set before the view is
 * created.
 */
package com.talnemex.androidtv.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.view.CollectionDetailsView
import com.talnemex.leanback.R
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.CollectionDetailsPresenter

class CollectionDetailsFragment : MainScreenPageFragment<PageItem, CollectionDetailsPresenter, CollectionDetailsView>() {
    override val layoutId: Int
        get() = R.layout.fragment_collection_details

    override fun createMvpPresenter(): CollectionDetailsPresenter {
        val item = arguments?.getSerializable("item") as? ShortCollectionItem
        // The id comes from the serialized ShortCollectionItem under "item" when that item has a
        // non-null id, and otherwise from the "id" string argument. For example, an item whose id
        // is null plus an "id" argument of "abc" gives "abc". With neither present, the !! throws
        // a NullPointerException.
        val id = when {
            item?.id != null -> item.id!!
            else -> arguments?.getString("id")!!
        }
        return CollectionDetailsPresenter(id, null)
    }

    override fun createMvpView(view: View, activity: FragmentActivity): CollectionDetailsView {
        return CollectionDetailsView(
                router = RouterImpl(activity),
                startActivityForResult = { intent, requestCode, options ->
                    startActivityForResult(intent, requestCode, options)
                },
                list = view.findViewById(R.id.list),
                loadingIndicator = view.findViewById(R.id.loadingIndicator),
                offlineLabel = view.findViewById(R.id.offlineLabel),
                visibilityListener = navigationCllback,
                orbsHandler = activity as? OrbsHandler)
    }

    /**
     * Read only once, when createMvpView runs. Assigning it later does not reach a view that
     * already exists.
     */
    private var navigationCllback: ((Boolean) -> Unit)? = null

    fun setCallback(callback: ((Boolean) -> Unit)?) {
        navigationCllback = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If no view is attached, the safe call drops the result.
        mvpLifecycle.view?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
