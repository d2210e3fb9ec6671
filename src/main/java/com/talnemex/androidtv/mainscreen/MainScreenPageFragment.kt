/*
 * Base for pages shown in the main screen. It builds its presenter lifecycle from the hosting
 * activity and the page read from its arguments, and it passes offset changes from the main screen
 * on to its MVP view. Offsets are cached, so a value set before the view exists is applied in
 * onViewCreated, and after onDestroyView values are only cached.
 */
package com.talnemex.androidtv.mainscreen

import android.os.Bundle
import android.view.View
import com.talnemex.difflist.Diffable
import com.talnemex.mvp.IMvpPresenter
import com.talnemex.mvp.MvpFragment
import com.talnemex.mvp.MvpLifecycle
import java.io.Serializable

abstract class MainScreenPageFragment<TPage, TPresenter : IMvpPresenter<*>, TView> :
        MvpFragment<TPresenter, TView>(), MainScreenCallback where TPage : Serializable, TPage : Diffable {
    /**
     * The page comes from the fragment arguments under "item", where the main screen puts it.
     */
    protected val pageItem: TPage by lazy { arguments?.getSerializable("item") as TPage }
    /**
     * These hold the last offsets from setOffset and are kept while the view is recreated.
     */
    private var horizontalOffset = 0f
    private var verticalOffset = 0f
    private var mainScreenListener: MainScreenCallback? = null

    protected abstract val layoutId: Int

    protected abstract fun createMvpPresenter(): TPresenter

    override fun getLayoutRes() = layoutId

    override fun createPresenter() = createMvpPresenter()

    override val mvpLifecycle: MvpLifecycle<TPresenter, TView> by lazy {
        // Created on first access. It needs the fragment to be attached, since activity!! throws
        // otherwise.
        MvpLifecycle.create(activity!!, pageItem) { createMvpPresenter() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only MVP views that implement MainScreenCallback receive offsets.
        mainScreenListener = mvpLifecycle.view as? MainScreenCallback
        mainScreenListener?.setOffset(horizontalOffset, verticalOffset)
    }

    override fun setOffset(horizontalOffset: Float, verticalOffset: Float) {
        this.horizontalOffset = horizontalOffset
        this.verticalOffset = verticalOffset
        mainScreenListener?.setOffset(horizontalOffset, verticalOffset)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the listener keeps later setOffset calls from reaching a destroyed view.
        mainScreenListener = null
    }
}
