package com.talnemex.androidtv.mvp.presenter.player

import tv.app.player.extras.model.PlayerExtra

/** The id of the content the player plays, as the screen was asked for it. */
data class ContentIdExtra(override val value: String) : PlayerExtra {
    override val key: String get() = "content_id"
}
