/*
 * Keeps a page's filter choice while the hosting activity lives by storing it in the activity's
 * intent. onPause writes the presenter's last filters under a key built from the concrete class
 * name, and presenter creation reads them back or falls back to empty filters. The filter submenu
 * reaches the filter view only once both the options menu and the view exist. For that reason
 * updateViewMenuIfPossible runs from both callbacks, and whichever comes last does the work.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.SubMenu
import android.view.View

import com.talnemex.mvp.IMvpPresenter
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.view.FilterView

/**
 * Page for showing filters and items
 */
abstract class FilterableListFragmentBase<TPresenter : IMvpPresenter<*>, TView> :
        PageMvpFragment<TPresenter, TView>() {
    companion object {
        private const val filterStorageKeyPrefix = "filter_state_"
        private const val filterMenuOrder = 11
    }

    protected abstract fun createMvpPresenter(predefinedFilters: ContentFilters): TPresenter
    protected abstract fun findFiltersView(view: TView): FilterView
    protected abstract fun getLastFilters(presenter: TPresenter): ContentFilters
    private var filterMenu: SubMenu? = null

    /**
     * Example: MoviesPageFragment uses filter_state_MoviesPageFragment, so different pages in the
     * same activity keep separate filters.
     */
    private val filterStorageKey = filterStorageKeyPrefix + this::class.java.simpleName

    private val filterFromIntent: ContentFilters?
        get() = activity?.intent?.getSerializableExtra(filterStorageKey) as? ContentFilters

    private fun updateViewMenuIfPossible() {
        val menu = filterMenu
        if (menu != null) {
            delegate.view?.let { container ->
                findFiltersView(container).onMenuItemInflated(menu)
            }
        }
    }

    /**
     * Final, so subclasses can supply filters only through the overload. A missing extra, or one
     * that is not ContentFilters, gives a new ContentFilters().
     */
    final override fun createMvpPresenter(): TPresenter = createMvpPresenter(filterFromIntent ?: ContentFilters())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu never runs, and the filter submenu never reaches
        // the view.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val activity = activity ?: return
        activity.menuInflater.inflate(R.menu.menu_filter, menu)
        filterMenu = menu.findItem(R.id.filter).subMenu
        updateViewMenuIfPossible()
    }

    override fun onPause() {
        super.onPause()
        presenter?.let {
            activity?.intent?.putExtra(filterStorageKey, getLastFilters(it))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateViewMenuIfPossible()
    }
}
