/*
 * Reuses ProfileEditorActivity's screen with a presenter that edits the current profile.
 */
package com.talnemex.androidtv.activity

import com.talnemex.v3.presenter.ProfileEditorPresenter

class CurrentProfileEditorActivity : ProfileEditorActivity() {
    override fun createPresenter() = ProfileEditorPresenter.forCurrentProfile()
}
