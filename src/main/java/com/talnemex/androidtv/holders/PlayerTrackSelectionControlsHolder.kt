/*
 * Shows either bandwidth or audio-language options in a vertical TV list and forwards a picked
 * option to the content presenter. The constructor sets up the list once, and the two show methods
 * then swap the whole item set. Each click calls the presenter lambda at that moment, so a null
 * presenter drops the choice.
 */
package com.talnemex.androidtv.holders

import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.utils.ViewUtils
import com.talnemex.androidtv.mvp.contracts.ContentPresenter
import com.talnemex.difflist.DiffAdapter
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.leanback.R
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults

class PlayerTrackSelectionControlsHolder(list: RecyclerView, private val presenter: () -> ContentPresenter?) {
    /**
     * Both option types share one row layout, and the registered type decides which holder and
     * which presenter call a row gets.
     */
    private val adapter = DiffAdapter.create {
        register<PlayerBandwidth>(
            itemLayoutId = R.layout.item_player_option,
            creator = { v ->
                PlayerOptionHolder(v) {
                    presenter()?.selectBandwidth(it)
                }
            }
        )
        register<PlayerLanguage>(
            itemLayoutId = R.layout.item_player_option,
            creator = { v ->
                PlayerLanguageHolder(v) {
                    presenter()?.selectAudioLanguage(it)
                }
            }
        )
    }

    init {
        val paddingAndGuideline = list.resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline)
        list.layoutManager = LinearLayoutManagerAndroidTv.createWithOffset(list.context, paddingAndGuideline, true)
        list.adapter = adapter

        list.setupDefaults()

        // Bottom padding is the screen height minus the guideline, e.g. 1080 and 150 give 930, so
        // the last row can scroll up to the guideline.
        ViewUtils.setPaddings(
            list,
            top = paddingAndGuideline,
            bottom = DeviceUtils.getScreenSize(list.context).y - paddingAndGuideline
        )
    }

    /**
     * Replaces every row, including rows of the other type.
     */
    fun showBandwidths(bandwidth: List<PlayerBandwidth>) {
        adapter.setItems(bandwidth)
    }

    fun showLanguages(languages: List<PlayerLanguage>) {
        adapter.setItems(languages)
    }
}
