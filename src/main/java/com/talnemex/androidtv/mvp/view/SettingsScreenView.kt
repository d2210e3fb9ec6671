/*
 * Builds a TV settings screen as one vertical list: a title header, then optional rows of profile
 * cards, account pages and settings pages, each row holding its own horizontal adapter. The
 * presenter pushes data through showSettings, which stores the three lists and rebuilds the
 * adapter items from them. Card clicks go back to the presenter, and opening a profile goes
 * through the router. The RecyclerView is configured once, during construction, and that is also
 * where zoomHelper is assigned, which onScrolled relies on.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.ProfileRowItem
import com.talnemex.v3.items.RowItem
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.ProfileViewHolder
import com.talnemex.androidtv.holders.RowViewHolder
import com.talnemex.androidtv.holders.SettingsItemViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.androidtv.mainscreen.helpers.MainScreenPageGridZoomHelper
import com.talnemex.androidtv.mvp.contracts.SettingsPresenter
import com.talnemex.androidtv.mvp.contracts.SettingsView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.leanback.items.LeanbackItem
import com.talnemex.mvp.MvpView
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.SettingsPageItemBase
import com.talnemex.v3.items.SettingsPageItem
import com.talnemex.v3.navigation.Router
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults

class SettingsScreenView(
    activity: FragmentActivity,
    list: RecyclerView,
    canHandleContentPlaceForOrbs: OrbsHandler?,
    private var router: Router,
    dialogHolder: ScreenDialogsHolder
) : MvpView<SettingsPresenter>(), SettingsView, MainScreenCallback {

    /**
     * Built once and reused as the first item on every rebuild.
     */
    private val titleItem = HeaderItem(
        CollectionTitle(resources.getString(R.string.settings)),
        true
    )

    /**
     * These three lists are the last ones passed to showSettings, kept so rebuildAdapter can
     * compose rows from them.
     */
    private var profiles: List<ProfileItem> = emptyList()
    private var settingsPages: List<SettingsPageItemBase> = emptyList()
    private var accountPages: List<SettingsPageItemBase> = emptyList()
    private val pinCodeValidator = PinCodeValidatorView(activity.supportFragmentManager)

    /**
     * Assigned inside the recyclerView initializer below, not at declaration.
     */
    private lateinit var zoomHelper: MainScreenCallback
    private val adapter = DiffAdapter.create {
        // Header rows are matched by the class of the item they wrap
        registerGeneric<HeaderItem<*>, CollectionTitle>(
            R.layout.item_grid_title_header,
            getGenericField = { it.item }
        ) { view ->
            GenericListViewHolder(view, TitleHeaderViewHolder(view))
        }
        // The profile row gets its own inner adapter, so each profile card is bound by
        // ProfileViewHolder.
        register<ProfileRowItem>(R.layout.item_row) { view ->
            RowViewHolder(view, DiffAdapter.create {
                register<ProfileItem>(R.layout.item_profile_card) { view ->
                    ProfileViewHolder(
                        view,
                        object : ItemTransitionListener<ProfileItem> {
                            override fun onItemTransition(item: ProfileItem, transitedViews: List<View>) {
                                // The router field is reassigned with the transited views before
                                // the presenter is told, so a following openProfile call goes
                                // through the router that holds them.
                                router = router.withTransitionViews(transitedViews)
                                presenter?.onProfileClick(item)
                            }
                        }
                    )
                }
            })
        }
        // Account and settings rows are both RowItem. Their inner adapter accepts SettingsPageItem
        // and LeanbackItem cards, and both card types report clicks to onSettingsPageClick.
        register<RowItem>(R.layout.item_row) { view ->
            RowViewHolder(view, DiffAdapter.create {
                register<SettingsPageItem>(R.layout.item_settings_page_card) { view ->
                    SettingsItemViewHolder(view) { presenter?.onSettingsPageClick(it) }
                }
                register<LeanbackItem>(R.layout.item_settings_page_card) { view ->
                    SettingsItemViewHolder(view) { presenter?.onSettingsPageClick(it) }
                }
            }, true)
        }
    }

    /**
     * Properties initialize in declaration order, so adapter already exists when it is read here.
     * Moving this property above adapter would leave it unset.
     */
    private val recyclerView = list.apply {
        // The same scroll helper is passed to both the layout manager and the zoom helper.
        val helper = ScrollToFocusHelper.createVerticalWithOffset(
            this@SettingsScreenView.resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline)
        )
        layoutManager = GridLayoutManagerAndroidTv(context, 1, helper)
        adapter = this@SettingsScreenView.adapter
        this.setupDefaults()
        zoomHelper = MainScreenPageGridZoomHelper(this, helper)
        // Wired only when an orbs handler is supplied; each value it reports is forwarded to
        // onCanHandleChanged.
        canHandleContentPlaceForOrbs?.let {
            FocusLoadHelper(
                this,
                orbsPlace = true,
                consumer =
                {
                    canHandleContentPlaceForOrbs.onCanHandleChanged(it)
                }
            )
        }
    }

    override fun getPinCodeValidator(): PinCodeValidatorView = pinCodeValidator

    override fun onProfileClick(profile: ProfileItem) {
        router.openProfile(profile)
    }

    override fun onScrolled(x: Float, y: Float) {
        zoomHelper.onScrolled(x, y)
    }

    /**
     * All three lists are replaced together, so a caller must pass every list, not only the one
     * that changed.
     */
    override fun showSettings(
        profiles: List<ProfileItem>,
        settingsPages: List<SettingsPageItemBase>,
        accountPages: List<SettingsPageItemBase>
    ) {
        this.profiles = profiles
        this.settingsPages = settingsPages
        this.accountPages = accountPages
        rebuildAdapter()
    }

    private fun rebuildAdapter() {
        // listOfNotNull drops the row for any empty list. For example, no profiles, 2 account
        // pages and 3 settings pages gives title, account row, settings row. With all three empty,
        // only the title remains. The string keys keep the two RowItem rows apart.
        adapter.setItems(listOfNotNull(
            titleItem,
            profiles.takeIf { it.isNotEmpty() }?.let { ProfileRowItem(it) },
            accountPages.takeIf { it.isNotEmpty() }?.let { RowItem(it, "accountRow") },
            settingsPages.takeIf { it.isNotEmpty() }?.let { RowItem(it, "settingsRow") }
        ))
    }
}
