/*
 * Builds the main menu screen: MainMenuPresenter drives a private view that renders each state as
 * one list of header, primary items and secondary items, and passes header and row taps back to
 * the presenter. When the presenter hides the menu, the view closes the activity's drawer from the
 * start edge. When the drawer closes, onDrawerClosed tells the presenter.
 */
package com.talnemex.v3.fragment

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.mvp.view.PinCodeValidatorView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.mvp.MvpFragment
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.adapters.MenuHeaderHolder
import com.talnemex.v3.adapters.MenuPageHolder
import com.talnemex.v3.adapters.MenuProfileHolder
import com.talnemex.v3.contracts.MainMenu
import com.talnemex.v3.items.MenuHeader
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.MainMenuPresenter

/** The phone's main menu, in the page container's drawer: its header, the pages and the profiles. */
class MainMenuFragment : MvpFragment<MainMenuPresenter, MainMenu.View>() {
    override fun getLayoutRes() = R.layout.fragment_main_menu

    override fun createPresenter() = MainMenuPresenter()

    override fun createMvpView(view: View, activity: FragmentActivity): MainMenu.View =
        MainMenuView(view.findViewById(R.id.list), RouterImpl(activity), PinCodeValidatorView(childFragmentManager)) {
            // Does nothing when the activity has no drawer_layout.
            activity.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(Gravity.START)
        }

    /** Called by the page container when its drawer closes: the menu leaves profile selection mode. */
    fun onDrawerClosed() {
        // Ignored when no presenter is attached.
        presenter?.onMenuClosed()
    }

    private class MainMenuView(
        list: RecyclerView,
        override val router: Router,
        override val pinValidator: PinCodeValidatorView,
        private val closeMenu: () -> Unit
    ) : MvpView<MainMenu.Presenter>(), MainMenu.View {
        private val adapter = DiffAdapter.create {
            register<MenuHeader>(R.layout.item_main_menu_header) {
                // The header's three callbacks, in order: switch to profile selection, edit the
                // current profile, sign in. Each is dropped while no presenter is attached.
                MenuHeaderHolder(it, { presenter?.toggleToProfileSelectionMode() }, { presenter?.editCurrentProfile() }, { presenter?.signIn() })
            }
            register<MainMenu.Item.Page>(R.layout.item_main_menu_page) {
                MenuPageHolder(it) { item -> presenter?.onMenuItemClick(item) }
            }
            register<MainMenu.Item.Profile>(R.layout.item_main_menu_profile) {
                // Pages and profiles both go to onMenuItemClick with the tapped item.
                MenuProfileHolder(it) { item -> presenter?.onMenuItemClick(item) }
            }
        }

        init {
            list.layoutManager = LinearLayoutManager(list.context)
            list.adapter = adapter
        }

        override fun renderState(state: MainMenu.State) {
            // The list runs header first, then primary items, then secondary items; the adapter is
            // handed the whole list on each state.
            adapter.setItems(listOf(state.header) + state.primaryItems + state.secondaryItems)
        }

        override fun hideMenu() = closeMenu()
    }
}
