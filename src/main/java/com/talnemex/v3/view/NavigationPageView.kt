package com.talnemex.v3.view

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.talnemex.androidtv.fragment.NavigationPageFragment
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.presenter.NavigationPagePresenter
import com.talnemex.androidtv.widget.NavigationCoordinatorLayout
import com.talnemex.mvp.MvpView
import com.talnemex.pagemanager.SupportFragmentPageRegistry
import com.talnemex.v3.items.PageItem
import com.talnemex.widgets.TabLayoutFocusSelected

/**
 * The pages a navigation page links to, one per tab (or chip) above a pager. Only the pages the
 * fragment registry can create are shown, each as the fragment registered for its key.
 */
class NavigationPageView(
    private val manager: FragmentManager,
    private val pager: ViewPager,
    private val scrollView: NavigationCoordinatorLayout?,
    private val container: AppBarLayout?,
    private val tabLayout: TabLayoutFocusSelected?,
    private val type: NavigationPageFragment.Type,
    private val orbsCallback: OrbsHandler?,
    private val pageItem: PageItem.Navigation,
    private val title: TextView?
) : MvpView<NavigationPagePresenter>(), MainScreenCallback {
    private val registry = SupportFragmentPageRegistry.getInstance()
    private val pages = pageItem.pages.filter { registry.hasPage(it.key) }

    init {
        title?.text = pageItem.name
        pager.adapter = object : FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size

            override fun getItem(position: Int): Fragment = pages[position].let { page ->
                registry.createPage(page.key, bundleOf("item" to if (page is PageItem.CollectionDetails) page.collection else page))
            }

            override fun getPageTitle(position: Int): CharSequence? = pages[position].name
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                presenter?.onPageSelected(position)
            }
        })
        tabLayout?.setupWithViewPager(pager)
        // With tabs, the orbs may take the place above the content only while the app bar is fully
        // expanded; the chips have no app bar and always leave that place free.
        if (container != null) {
            container.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                orbsCallback?.handleContentPlace(verticalOffset == 0)
            })
        } else {
            orbsCallback?.handleContentPlace(true)
        }
    }

    fun showPage(position: Int) {
        if (position in pages.indices && pager.currentItem != position) pager.currentItem = position
    }

    /** The main screen's offsets go on to the pages shown in the pager. */
    override fun onOffsetChanged(x: Float, y: Float) {
        manager.fragments.filterIsInstance<MainScreenCallback>().forEach { it.setOffset(x, y) }
    }
}
