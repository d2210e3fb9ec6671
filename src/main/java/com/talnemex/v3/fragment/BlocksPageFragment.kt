/*
 * Shows a blocks page by building a BlocksPagePresenter from the PageItem.Blocks in the arguments
 * and a BlocksPageView over the grid, loading indicator and offline label, with a router bound to
 * the hosting activity.
 */
package com.talnemex.v3.fragment

import androidx.fragment.app.FragmentActivity
import android.view.View
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.androidtv.mvp.presenter.BlocksPagePresenter
import com.talnemex.v3.view.BlocksPageView

class BlocksPageFragment : PageMvpFragment<BlocksPagePresenter, BlocksPageView>() {
    private val layoutRes = R.layout.fragment_blocks
    override fun getLayoutRes() = layoutRes

    override fun createMvpPresenter(): BlocksPagePresenter {
        // The "item" argument must be a PageItem.Blocks; if it is absent or of another type, the
        // safe cast yields null and the !! below throws.
        val item = arguments?.getSerializable("item") as? PageItem.Blocks
        return BlocksPagePresenter(item!!)
    }

    override fun createMvpView(view: View, activity: FragmentActivity) = BlocksPageView(
            view.findViewById(R.id.grid),
            view.findViewById(R.id.loadingIndicator),
            view.findViewById(R.id.offlineLabel),
            RouterImpl(activity)
    )
}
