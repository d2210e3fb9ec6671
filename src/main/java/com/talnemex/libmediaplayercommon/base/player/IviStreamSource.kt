/*
 * Extends the generic stream source with fields for one content item (app version, key, k1, k2,
 * session, content, trailer and VOD type) and a mutable activity and layout pair set after
 * construction.
 */
package com.talnemex.libmediaplayercommon.base.player

import android.app.Activity
import android.widget.FrameLayout

class IviStreamSource(
        uri: String,
        seekPositionMs: Int,
        language: String?,
        sourceId: String?,
        val appVersion: Int,
        val key: String?,
        val k1: String?,
        val k2: String?,
        val sessionId: String?,
        val contentId: Int,
        val trailerId: Int,
        val vodType: String?
) : StreamSource(uri, seekPositionMs, language, sourceId) {

    var playerActivity: Activity? = null
    var playerLayout: FrameLayout? = null

    /**
     * Replaces both references in one call; passing null clears the matching one.
     */
    fun setActivityAndLayout(activity: Activity?, playerLayout: FrameLayout?) {
        this.playerActivity = activity
        this.playerLayout = playerLayout
    }
}
