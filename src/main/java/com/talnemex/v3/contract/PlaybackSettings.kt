package com.talnemex.v3.contract

import com.talnemex.v3.items.PlayerBandwidthItem
import com.talnemex.v3.items.PlayerLanguageItem

/** The player's settings: sound and subtitle languages, quality and picture scaling, and the subtitles shown. */
object PlaybackSettings {
    interface View {
        fun renderState(state: State)

        fun showCurrentScaleType(scaleType: ScaleType)

        /** Null or blank hides the subtitles. */
        fun showSubtitles(text: String?)
    }

    interface Presenter {
        fun showLanguageSelection()

        fun selectAudio(audio: PlayerLanguageItem)

        fun selectSubtitle(subtitle: PlayerLanguageItem)

        fun selectScaleType(type: ScaleType)

        fun showBandwidthSelection()

        fun selectBandwidth(bandwidth: PlayerBandwidthItem)
    }

    /** [scale] is the player view's scale type (PlayerHolder.CENTER_INSIDE, CENTER_CROP, FIT_XY). */
    enum class ScaleType(val scale: Int) {
        UNSUPPORTED(-1),
        CENTER_CROP(1),
        FIT_XY(2),
        CENTER_INSIDE(0);

        companion object {
            fun from(scale: Int): ScaleType = values().firstOrNull { it.scale == scale } ?: UNSUPPORTED
        }
    }

    data class State(
        val audioPlaying: Boolean,
        val canSelectLanguage: Boolean,
        val canSelectBandwidth: Boolean,
        /** The auto quality may be switched to: one exists and it is not the selected one. */
        val defaultBandwidthEnabled: Boolean,
        val isBuffering: Boolean,
        val isPlaying: Boolean,
        /** The open selection panel; null while none is open. */
        val showSelection: SelectionMode?
    ) {
        /** The names the phone's settings view reads these by. */
        val selectionMode: SelectionMode? get() = showSelection
        val audioOnly: Boolean get() = audioPlaying
        val canSwitchToAuto: Boolean get() = defaultBandwidthEnabled
        val hasBandwidthOptions: Boolean get() = canSelectBandwidth
        val hasLanguageOptions: Boolean get() = canSelectLanguage
    }

    sealed class SelectionMode {
        data class LanguageSelection(
            val audios: List<PlayerLanguageItem>,
            val subtitles: List<PlayerLanguageItem>,
            val selectedSubtitle: PlayerLanguageItem?,
            val selectedLanguage: PlayerLanguageItem?
        ) : SelectionMode()

        data class BandwidthSelection(
            val bandwidths: List<PlayerBandwidthItem>,
            val active: PlayerBandwidthItem?,
            val selected: PlayerBandwidthItem?
        ) : SelectionMode()
    }
}
