/*
 * Supplies the main screen's settings page with its layout, a presenter built without arguments,
 * and a view built on the hosting activity.
 */
package com.talnemex.androidtv.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.presenter.SettingsScreenPresenter
import com.talnemex.androidtv.mvp.view.SettingsScreenView
import com.talnemex.leanback.R
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl

/** The settings page of the main screen. */
class SettingsFragment : MainScreenPageFragment<PageItem.BuiltIn, SettingsScreenPresenter, SettingsScreenView>() {
    override val layoutId: Int
        get() = R.layout.fragment_settings

    override fun createMvpPresenter(): SettingsScreenPresenter = SettingsScreenPresenter()

    /**
     * The list id must exist in fragment_settings. The router and the dialog holder are both built
     * on the same activity, and an activity that is not an OrbsHandler passes null.
     */
    override fun createMvpView(view: View, activity: FragmentActivity): SettingsScreenView = SettingsScreenView(
            activity = activity,
            list = view.findViewById(R.id.list),
            canHandleContentPlaceForOrbs = activity as? OrbsHandler,
            router = RouterImpl(activity),
            dialogHolder = ScreenDialogsHolder(activity, activity))
}
