/*
 * Base for MVP pages shown inside a page container activity. It feeds the abstract
 * createMvpPresenter to MvpFragment as its presenter factory and takes a default title from a
 * PageItem passed as the item argument. It also picks up the view's toolbar, keeps the view's
 * visibility matched to the hidden state, and reports each resume to the host when the host is a
 * container.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.support.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import android.view.View

import com.talnemex.activity.PageContainerActivity
import com.talnemex.fragment.IPageFragment
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.IMvpPresenter
import com.talnemex.mvp.MvpFragment
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PageItem

abstract class PageMvpFragment<TPresenter : IMvpPresenter<*>, TView> : MvpFragment<TPresenter, TView>(), IPageFragment {
    override var title: String? = null
        protected set(value) {
            field = value
        }
    final override var toolbar: Toolbar? = null
        private set
    override var isBackButtonVisible: Boolean = false
        protected set

    private var pageContainer: PageContainerActivity? = null

    protected abstract fun createMvpPresenter(): TPresenter

    override fun createPresenter() = createMvpPresenter()

    protected val delegate get() = mvpLifecycle

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stays null when the host is not a PageContainerActivity, so onResume then reports
        // nothing.
        pageContainer = activity as? PageContainerActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = (arguments?.getSerializable("item") as? PageItem)?.info?.name
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        view?.setVisible(!hidden)
    }

    override fun onResume() {
        super.onResume()
        pageContainer?.onPageResumed(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        // Needed because onHiddenChanged fires only on later changes, so a fragment that starts
        // hidden would otherwise show its view.
        this.view?.setVisible(!isHidden)
    }

    protected fun setTitle(@StringRes resId: Int) {
        title = getString(resId)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
