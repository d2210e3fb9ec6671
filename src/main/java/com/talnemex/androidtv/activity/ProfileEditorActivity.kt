/*
 * Opens the guided profile editor for the profile item in the intent, or for an empty profile when
 * none is given, and routes back presses to the presenter.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.androidtv.mvp.view.ProfileEditorView
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ProfileEditorPresenter

open class ProfileEditorActivity : GuidedScreenActivity<ProfileEditorPresenter, ProfileEditorView>() {

    override fun createView(holder: GuidedScreenHolder): ProfileEditorView = ProfileEditorView(
        holder,
        RouterImpl(this),
        supportFragmentManager
    )

    override fun createPresenter(): ProfileEditorPresenter = ProfileEditorPresenter.create(
        (intent?.getSerializableExtra("item") as? ProfileItem) ?: ProfileItem.empty()
    )

    override fun onBackPressed() {
        // Super runs only with no presenter or a null result from handleBack.
        presenter?.handleBack() ?: super.onBackPressed()
    }
}
