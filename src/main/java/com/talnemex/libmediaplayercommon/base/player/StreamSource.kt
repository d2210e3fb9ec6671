/*
 * Describes a stream to play: URI, start position in ms, optional language and id, plus license
 * server and DRM type set later.
 */
package com.talnemex.libmediaplayercommon.base.player

import com.talnemex.tv.player.TalneMexMediaPlayer

open class StreamSource(val uri: String, var seekPositionMs: Int = 0, val language: String? = null, val id: String?) {
    var licenseServer: String? = null
    var drmType = TalneMexMediaPlayer.MEDIA_PLAYER_DRM_TYPE_UNKNOWN
}
