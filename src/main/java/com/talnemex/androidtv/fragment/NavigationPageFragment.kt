/*
 * Shows a navigation page whose sub-pages sit in a pager driven either by a tab bar or by a row of
 * chips. The style comes from the "type" argument, read in onCreate. It decides both the layout
 * resource and which widgets the NavigationPageView receives. Because layoutId and createMvpView
 * both switch on type, type must be set before either of them is used.
 */
package com.talnemex.androidtv.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.AppBarLayout
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.presenter.NavigationPagePresenter
import com.talnemex.androidtv.widget.NavigationCoordinatorLayout
import com.talnemex.leanback.R
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.view.NavigationPageView
import com.talnemex.widgets.TabLayoutFocusSelected

class NavigationPageFragment : MainScreenPageFragment<PageItem.Navigation, NavigationPagePresenter, NavigationPageView>() {

    /**
     * Chooses the page style, and each value maps to its own layout resource in layoutId.
     */
    enum class Type {
        TABS,
        CHIPS
    }

    /**
     * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var type: Type

    override val layoutId: Int
        get() = when (type) {
            Type.TABS -> R.layout.navigation_page_fragment
            Type.CHIPS -> R.layout.navigation_page_fragment_chips
        }

    override fun createMvpPresenter(): NavigationPagePresenter = NavigationPagePresenter()

    // The chips layout has no scroll view, app bar or title
    override fun createMvpView(view: View, activity: FragmentActivity): NavigationPageView = NavigationPageView(
            manager = childFragmentManager,
            pager = view.findViewById(R.id.pager),
            scrollView = when (type) {
                Type.TABS -> view.findViewById<NavigationCoordinatorLayout>(R.id.scrollView)
                Type.CHIPS -> null
            },
            container = when (type) {
                Type.TABS -> view.findViewById<AppBarLayout>(R.id.container)
                Type.CHIPS -> null
            },
            tabLayout = when (type) {
                // The tab layout must contain a tabLayout view, or the !! throws
                // NullPointerException.
                Type.TABS -> view.findViewById(R.id.tabLayout)!!
                Type.CHIPS -> view.findViewById<TabLayoutFocusSelected>(R.id.chipsTabLayout)
            },
            type = type,
            orbsCallback = activity as? OrbsHandler,
            pageItem = pageItem,
            title = when (type) {
                Type.TABS -> view.findViewById<TextView>(R.id.title)
                Type.CHIPS -> null
            }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the "type" argument is missing, or is not a Type, the page falls back to TABS.
        type = arguments?.getSerializable("type") as? Type ?: Type.TABS
        // type is assigned before super.onCreate, so it is already set for anything the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
