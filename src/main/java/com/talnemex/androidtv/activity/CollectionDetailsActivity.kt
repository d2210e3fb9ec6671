/*
 * Hosts the collection details screen. The presenter is built from a collection id taken from the
 * intent, and the view is wired to this activity's layout, a router and a result-launching
 * callback. Activity results are offered to the view first.
 */
package com.talnemex.androidtv.activity

import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.CollectionDetailsView
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.leanback.R
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.CollectionDetailsPresenter

/**
 * The activity to view collection details screen. Receives whole [ShortCollectionItem] object from
 * the [Intent] extra data with "item" key, or the string id of the collection with "id" key.
 */
class CollectionDetailsActivity : MvpActivity<CollectionDetailsPresenter, CollectionDetailsView>() {
    override fun createPresenter(): CollectionDetailsPresenter {
        val collection = intent.getSerializableExtra("item") as? ShortCollectionItem
        // An "item" extra takes priority, and the "id" string is used only when no
        // ShortCollectionItem is present. The id is null if neither extra is set.
        val id = collection?.id ?: intent.getStringExtra("id")
        return CollectionDetailsPresenter(id, null)
    }

    override fun createView(): CollectionDetailsView {
        setContentView(R.layout.activity_collection_details)
        // The lambda lets the view start activities through this activity, so their results come
        // back to onActivityResult below.
        return CollectionDetailsView(
            RouterImpl(this),
            { intent, requestCode, options -> startActivityForResult(intent, requestCode, options) },
            findViewById<ExtendedRecyclerView>(R.id.list),
            findViewById<ProgressBar>(R.id.loadingIndicator),
            findViewById<TextView>(R.id.offlineLabel)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base handler runs only when the view is absent or handleActivityResult returns false
        // or null.
        if (view?.handleActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
