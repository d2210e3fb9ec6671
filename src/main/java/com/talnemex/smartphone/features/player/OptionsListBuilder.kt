/*
 * Turns the player's current state into the Section shown by the phone player's options menu.
 * buildState is the public entry point. For four selection modes it builds a choice list of
 * qualities, audio languages, subtitle languages or sleep timers; in every other case it falls
 * back to the main options list. Each item carries a closure that calls one of the lambdas passed
 * to the constructor, so the builder keeps no player state and can be called again whenever that
 * state changes. The option templates are created once and copied with a current value on each
 * build.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.app.TvApplication
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.Quality
import com.talnemex.eventbasedplayer.state.TracksInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.controls.options.state.Section
import com.talnemex.smartphone.controls.options.state.Section.ChoiceSection
import com.talnemex.smartphone.controls.options.state.Section.OptionsSection
import com.talnemex.smartphone.controls.options.state.Section.QualitySection
import com.talnemex.smartphone.controls.options.state.items.ChoiceItem
import com.talnemex.smartphone.controls.options.state.items.OptionItem
import com.talnemex.smartphone.screens.player.helpers.LanguageFormatter
import com.talnemex.smartphone.screens.player.timer.SleepTimer
import com.talnemex.smartphone.screens.player.timer.TimerStatus
import com.talnemex.utils.TimeFormatter
import com.talnemex.v3.items.PlayableContent

/**
 * The select* lambdas run when a choice item is tapped. The show* parameters are not kept as
 * properties and are only wired into the option templates below. additionalOptions is invoked on
 * every options build, so the list it returns may differ between calls.
 */
class OptionsListBuilder(
        private val availableSleepTimers: List<SleepTimer>,
        private val selectBandwidth: (Quality) -> Unit,
        private val selectLanguage: (PlayerLanguage) -> Unit,
        private val selectTimer: (SleepTimer) -> Unit,
        private val lockScreen: () -> Unit,
        private val additionalOptions: () -> List<OptionItem>,
        private val hudAllowed: Boolean,
        showBandwidthSelection: () -> Unit,
        showLanguageSelection: () -> Unit,
        showSubtitleSelection: () -> Unit,
        showHud: () -> Unit,
        showTimerSelection: () -> Unit
) {

    /**
     * The templates below read their titles through TvApplication.instance once, at construction,
     * so the application instance must exist by then. buildBaseOptions never changes them and only
     * copies them.
     */
    private val bandwidthOption = OptionItem(
            title = TvApplication.instance.getString(R.string.quality),
            action = showBandwidthSelection,
            image = R.drawable.ic_player_settings)

    private val languageOption = OptionItem(
            title = TvApplication.instance.getString(R.string.language),
            action = showLanguageSelection,
            image = R.drawable.ic_language)

    private val subtitlesOption = OptionItem(
            title = TvApplication.instance.getString(R.string.subtitles),
            action = showSubtitleSelection,
            image = R.drawable.ic_subtitles)

    private val lockScreenOption = OptionItem(
            title = TvApplication.instance.getString(R.string.lock_screen),
            action = lockScreen,
            image = R.drawable.ic_lock_outline_white_24dp)

    private val sleepTimerOption = OptionItem(
            title = TvApplication.instance.getString(R.string.sleep_timer),
            action = showTimerSelection,
            image = R.drawable.ic_timer)

    private val hudOption = OptionItem(
            title = TvApplication.instance.getString(R.string.overlay_all_windows),
            action = showHud,
            image = R.drawable.ic_action_hud)

    /**
     * Each item calls selectLanguage with its own track. The selected flag mirrors the track's
     * isSelected.
     */
    private fun buildAudioLanguageState(tracks: TracksInfo) =
            ChoiceSection(
                    availableLanguages = tracks.audioLanguages.map {
                        ChoiceItem(
                                name = LanguageFormatter.format(it),
                                action = { selectLanguage(it) },
                                selected = it.isSelected
                        )
                    }
            )

    private fun buildQualityState(tracks: TracksInfo): QualitySection {
        // The auto quality is shown apart from the list of concrete qualities
        val current = tracks.qualities.firstOrNull { it.isAuto }
        // The identity comparison removes only the auto entry found above, and the remaining list
        // is reversed. For example, [Auto, 480p, 720p] gives the choices [720p, 480p].
        val available = tracks.qualities
                .filter { it !== current }
                .map {
                    ChoiceItem(
                            name = it.name,
                            action = { selectBandwidth(it) },
                            selected = it.isSelected
                    )
                }
                .reversed()
        // The highlighted choice is matched by name against the first active quality rather than
        // by isSelected. This lets it show the quality actually playing while auto is chosen. It
        // is null when no remaining choice has the active name, for example when only the auto
        // entry is active.
        val active = tracks.qualities.firstOrNull { it.isActive }
        val selected = available.firstOrNull { it.name == active?.name }
        // Null when the tracks contain no auto quality.
        val currentChoice = current?.let {
            ChoiceItem(it.name, { selectBandwidth(it) }, it.isSelected)
        }
        return QualitySection(available, selected, currentChoice)
    }

    /**
     * Subtitle choices reuse the same selectLanguage callback as audio, so that callback must
     * handle both kinds of track.
     */
    private fun buildSubtitlesLanguageState(tracks: TracksInfo) = ChoiceSection(availableLanguages = tracks.subtitleLanguages.map {
        ChoiceItem(
                name = LanguageFormatter.format(it),
                action = { selectLanguage(it) },
                selected = it.isSelected
        )
    })

    /**
     * While a timer runs, only the entry equal to the running timer is marked. Otherwise every
     * entry flagged isDefault is marked.
     */
    private fun buildTimerState(timerStatus: TimerStatus) = ChoiceSection(
            availableLanguages = availableSleepTimers.map {
                ChoiceItem(
                        name = it.name,
                        action = { selectTimer(it) },
                        selected = if (timerStatus is TimerStatus.Running) timerStatus.timer == it
                        else it.isDefault)
            })

    /**
     * Base options appear only when playerState is non-null, and the additional options always
     * follow them. With a null player state, the menu holds only the additional options.
     */
    private fun buildOptions(
            playerState: PlayerState?,
            isLocked: Boolean,
            timerStatus: TimerStatus,
            playableContent: PlayableContent?
    ) = OptionsSection(
            options = listOfNotNull(
                    *(playerState?.let {
                        buildBaseOptions(
                                playerState = it,
                                isLocked = isLocked,
                                timerStatus = timerStatus,
                                playableContent = playableContent
                        ).toTypedArray()
                    } ?: emptyArray<OptionItem>()),
                    *additionalOptions().toTypedArray()
            )
    )

    /**
     * The options keep a fixed order: quality, language, lock screen, subtitles, overlay, sleep
     * timer. The result is empty when playerState or its tracksInfo is null, and listOfNotNull
     * drops every option whose condition failed.
     */
    private fun buildBaseOptions(
            playerState: PlayerState?,
            isLocked: Boolean,
            timerStatus: TimerStatus,
            playableContent: PlayableContent?
    ) =
            playerState?.tracksInfo?.let { tracks ->
                // Options that don't apply to the current tracks are left out
                listOfNotNull(
                        bandwidthOption.takeIf { tracks.qualities.size > 1 }?.run {
                            // Quality is offered only with more than one quality. Its current
                            // value is the first active quality's name, or null if none is active.
                            copy(
                                    currentValue = tracks.qualities.find { it.isActive }?.name
                            )
                        },
                        languageOption.takeIf { tracks.audioLanguages.size > 1 }?.run {
                            // The audio and subtitle options follow the same rule: shown only with
                            // more than one track, and labelled with the formatted selected track,
                            // if any.
                            copy(
                                    currentValue = tracks.audioLanguages.find { it.isSelected }?.run {
                                        LanguageFormatter.format(this)
                                    }
                            )
                        },
                        lockScreenOption,
                        subtitlesOption.takeIf { tracks.subtitleLanguages.size > 1 }?.run {
                            copy(
                                    currentValue = tracks.subtitleLanguages.find { it.isSelected }?.run {
                                        LanguageFormatter.format(this)
                                    }
                            )
                        },
                        hudOption.takeIf { hudAllowed && playableContent != null && !isLocked },
                        sleepTimerOption.run {
                            (timerStatus as? TimerStatus.Running)?.let {
                                // The remaining time is divided by 1000 with integer truncation
                                // before formatting, so 90500 becomes 90. Any status other than
                                // Running leaves the template without a current value.
                                copy(currentValue = TimeFormatter.format((it.remainingTime / 1000).toInt()))
                            } ?: this
                        }
                )
            } ?: emptyList()

    /**
     * The controls mode picks which section to build.
     */
    fun buildState(
            playerState: PlayerState?,
            timerStatus: TimerStatus,
            controlsMode: ControlsMode,
            playableContent: PlayableContent?,
            isLocked: Boolean
    ): Section {
        // The elvis below catches both a null player state and a mode without a choice list.
        // Either way, the main options list is returned.
        return playerState
                ?.let {
                    // Any other mode yields null here, which sends control to buildOptions.
                    when (controlsMode) {
                        ControlsMode.BANDWIDTH_SELECTION -> buildQualityState(it.tracksInfo)
                        ControlsMode.AUDIO_LANGUAGE_SELECTION -> buildAudioLanguageState(it.tracksInfo)
                        ControlsMode.SUBTITLE_LANGUAGE_SELECTION -> buildSubtitlesLanguageState(it.tracksInfo)
                        ControlsMode.SLEEP_TIMER_SELECTION -> buildTimerState(timerStatus)
                        else -> null
                    }
                }
                ?: buildOptions(
                        playerState = playerState,
                        isLocked = isLocked,
                        timerStatus = timerStatus,
                        playableContent = playableContent)
    }
}
