package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ProfilesList
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ProfilesListPresenter
import com.talnemex.v3.view.ProfilesListView
import com.talnemex.v3.view.ViewContext

/** The phone's profiles management page (Page.USER_PROFILES): the account's profiles and the entry that creates one. */
class ProfilesListActivity : MvpBindingActivity<ProfilesListPresenter, ProfilesList.View>() {
    override fun getLayoutRes() = R.layout.activity_profile_users

    override fun createBindableView(viewContext: ViewContext) = ProfilesListView(viewContext, RouterImpl(this))

    override fun createMvpPresenter() = ProfilesListPresenter()
}
