package com.talnemex.androidtv.mainscreen

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talnemex.difflist.Diffable
import java.io.Serializable

/**
 * Shows one content page at a time in [container]: the fragment [createPage] makes for it, tagged
 * with the page's id. A page no fragment is registered for is not shown.
 */
class MainScreenPageManager<TPage>(
        val container: FrameLayout,
        private val fragmentManager: FragmentManager,
        private val createPage: (TPage) -> Fragment?
) where TPage : Serializable, TPage : Diffable {

    val currentFragment: Fragment?
        get() = fragmentManager.findFragmentById(container.id)

    fun showPage(page: TPage, animate: Boolean): Boolean {
        val tag = page.id
        if ((shownPage ?: currentFragment)?.tag == tag) return true
        val fragment = createPage(page) ?: return false
        // A new page starts from the offsets the shown one had, and gets the next ones before its transaction runs.
        (fragment as? MainScreenCallback)?.setOffset(horizontalOffset, verticalOffset)
        shownPage = fragment
        fragmentManager.beginTransaction()
                .apply { if (animate) setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out) }
                .replace(container.id, fragment, tag)
                .commitAllowingStateLoss()
        return true
    }

    private var shownPage: Fragment? = null
    private var horizontalOffset = 0f
    private var verticalOffset = 0f

    fun setOffset(horizontalOffset: Float, verticalOffset: Float) {
        this.horizontalOffset = horizontalOffset
        this.verticalOffset = verticalOffset
        ((shownPage ?: currentFragment) as? MainScreenCallback)?.setOffset(horizontalOffset, verticalOffset)
    }
}
