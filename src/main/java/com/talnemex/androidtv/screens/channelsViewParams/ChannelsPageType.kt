/*
 * Page layouts offered for the channels screen, each exposing its key string.
 */
package com.talnemex.androidtv.screens.channelsViewParams

import common.entities.features.params.keys.KeyProvider

enum class ChannelsPageType(override val key: String) : KeyProvider {
    GRID("grid"),
    PREVIEW_LIST("preview_list")
}
