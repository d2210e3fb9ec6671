/*
 * Coordinates a main screen made of a menu, a content page and two orbs, all held under one root
 * layout. A single visiblePart value, animated between 0 and 1, is pushed to the menu, the page,
 * the orbs and the caller each time it changes. The root's focus-search hook sends arrow-key moves
 * between these regions through findNextFocus. Its child-focus hook shows the menu when the menu
 * gains focus and hides it when the page does. The holders are built in an order where each
 * callback only reaches holders that already exist.
 */
package com.talnemex.androidtv.mainscreen

import android.animation.ValueAnimator
import android.view.FocusFinder
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.Diffable
import com.talnemex.utils.ViewUtils
import java.io.Serializable

class MainScreenHolder<TPage>(
        private val keepVisible: Boolean,
        private val rootView: ExtendedConstraintLayout,
        searchOrb: View,
        menuOrb: View?,
        menuListView: RecyclerView,
        menuAdapter: DiffAdapter,
        onSearchClick: () -> Unit,
        pageContainerInfo: MainScreenPageManager<TPage>,
        private val onMenuVisiblePartChanged: (Float) -> Unit
) where TPage : Serializable, TPage : Diffable {

    /**
     * Declared before menuHolder because the menu's callback forwards its orb-place flag here.
     */
    private val orbsHolder = MainScreenOptionsOrbsHolder(searchOrb, menuOrb, onSearchClick)
    private val menuHolder = MenuHolder<TPage>(menuListView, menuAdapter) {
        orbsHolder.onMenuOrbsPlaceChanged(it)
    }
    /**
     * Built after menuHolder so it can share the menu's page list. A page change resets the orbs'
     * pending action.
     */
    private val contentPageHolder = ContentPageHolder(pageContainerInfo, menuHolder.pageList) {
        orbsHolder.onPageChanged()
    }

    private var animator: ValueAnimator? = null

    private var menuVisible: Boolean = true
    /**
     * The initializer sets the backing field without running the setter, so init assigns it again
     * to push the first value out.
     */
    private var visiblePart = 1f
        set(value) {
            field = value
            menuHolder.setVisiblePart(value)
            contentPageHolder.setVisiblePart(value)
            orbsHolder.menuVisiblePart = value
            onMenuVisiblePartChanged(value)
        }

    fun showMenuPages(pages: List<TPage>) {
        menuHolder.setPages(pages, contentPageHolder.currentPage)
    }

    fun showContentPage(page: TPage) {
        contentPageHolder.setPage(page)
    }

    fun setOrbsState(hasAction: Boolean, pendingAction: (() -> Unit)?) {
        orbsHolder.setPendingAction(hasAction, pendingAction)
    }

    fun showPage(page: TPage, animate: Boolean = false) {
        contentPageHolder.setPage(page, animate)
        menuHolder.selectPage(page)
    }

    fun focusContentPage() {
        contentPageHolder.focusView().requestFocus()
    }

    private fun animateVisiblePart(start: Float, end: Float) {
        // Cancelling first stops two animators from writing visiblePart at once. The new animation
        // starts from the given end value, not from where the cancelled one stopped.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(start, end).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { visiblePart = animatedValue as Float }
        }
        animator?.start()
    }

    private val isMenuExpanded: Boolean
        get() = menuHolder.isExpanded()

    /**
     * Compared against the root's direct child. Focus landing on the orbs or anywhere else keeps
     * the current menu state.
     */
    private fun isMenuFocused(view: View?) = when (view) {
        menuHolder.focusView() -> true
        contentPageHolder.focusView() -> false
        else -> menuVisible
    }

    private fun findNextFocus(focused: View?, direction: Int): View? {
        var realDirection = direction
        // In right-to-left layouts a LEFT key is treated as RIGHT, and RIGHT as LEFT, when
        // choosing the next region. The FocusFinder call below still gets the original direction.
        if (ViewUtils.isRtl(rootView)) {
            when (direction) {
                View.FOCUS_RIGHT -> {
                    realDirection = View.FOCUS_LEFT
                }
                View.FOCUS_LEFT -> {
                    realDirection = View.FOCUS_RIGHT
                }
            }
        }
        // Maps the focused view, which may be deep inside a region, to the root's direct child
        // that holds it.
        val visibleFocused = ViewUtils.findDirectChild(rootView, focused)
        return when (visibleFocused) {
            menuHolder.focusView() -> {
                when (realDirection) {
                    View.FOCUS_RIGHT -> contentPageHolder.focusView()
                    // focusOrb is whichever orb had focus last, as long as it is still showing.
                    View.FOCUS_UP -> orbsHolder.focusOrb
                    // The menu is the screen's left edge.
                    View.FOCUS_LEFT -> focused
                    else -> null
                }
            }
            contentPageHolder.focusView() -> {
                when (realDirection) {
                    View.FOCUS_LEFT -> menuHolder.focusView()
                    View.FOCUS_UP -> orbsHolder.focusOrb
                    // Other keys move inside the page only: the menu, which would show another page, is reached by LEFT.
                    else -> FocusFinder.getInstance().findNextFocus(rootView, focused, direction)
                        ?.takeIf { ViewUtils.findDirectChild(rootView, it) == visibleFocused } ?: focused
                }
            }
            orbsHolder.searchOrb -> {
                when (realDirection) {
                    // When the menu is hidden, DOWN skips it and goes straight to the page.
                    View.FOCUS_DOWN -> if (menuVisible) menuHolder.focusView() else contentPageHolder.focusView()
                    View.FOCUS_LEFT -> menuHolder.focusView()
                    // Without a showing or appearing menu orb, RIGHT jumps from search straight to
                    // the page.
                    View.FOCUS_RIGHT -> if (orbsHolder.isMenuOrbVisible) orbsHolder.menuOrb else contentPageHolder.focusView()
                    else -> null
                }
            }
            orbsHolder.menuOrb -> {
                when (realDirection) {
                    View.FOCUS_DOWN -> if (menuVisible) menuHolder.focusView() else contentPageHolder.focusView()
                    View.FOCUS_LEFT -> orbsHolder.searchOrb
                    View.FOCUS_RIGHT -> contentPageHolder.focusView()
                    else -> null
                }
            }
            else -> null
        }
    }

    private fun updateMenuStateFrom(view: View) {
        // Runs on every child-focus request, so moving focus into the menu or the page starts the
        // show or hide animation.
        setMenuVisible(isMenuFocused(ViewUtils.findDirectChild(rootView, view)))
    }

    private fun setMenuVisible(visible: Boolean) {
        // A repeated request for the current state does nothing, so an animation already under way
        // is not restarted.
        if (menuVisible != visible) {
            menuVisible = visible
            if (menuVisible) animateVisiblePart(0f, 1f)
            else animateVisiblePart(1f, 0f)
        }
    }

    init {
        visiblePart = visiblePart//invoke setter to apply visiblePart

        rootView.setOnFocusSearchListener(object : ExtendedConstraintLayout.OnFocusSearchListener {
            override fun searchFocus(focused: View?, direction: Int): View? {
                return findNextFocus(focused, direction)
            }
        })

        ViewUtils.doOnLayout(rootView) {
            // Pushed again from ViewUtils.doOnLayout, so the holders get the current value after
            // the root's layout as well as at construction.
            visiblePart = visiblePart
        }

        rootView.setOnRequestChildFocusListener(object : ExtendedConstraintLayout.OnRequestChildFocusListener {
            override fun onChildFocusRequested(child: View?, focused: View?) {
                child?.let {
                    updateMenuStateFrom(it)
                }
            }
        })
    }

    /**
     * True when the menu holder reports it is expanded or the holder was built with keepVisible,
     * whatever visiblePart is.
     */
    val isMenuShown: Boolean
        get() = isMenuExpanded || keepVisible
}
