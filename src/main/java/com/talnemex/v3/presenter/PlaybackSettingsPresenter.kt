/*
 * Keeps the playback-settings menu state and sends it to the view as one State snapshot through
 * updateState after each change. That state covers the track lists, the current selections,
 * buffering, play status and which selection panel is open. setPlayerTracks turns the player's
 * track list into bandwidth and language items and takes the current selections from tracks
 * flagged as playing. It then re-applies the stored default languages. The select methods store
 * the user's choice, write language defaults to PlayerPreferencesHelper and pass the choice to the
 * constructor callbacks, while timed text from the player goes straight to the view.
 */
package com.talnemex.v3.presenter

import com.talnemex.tv.player.IMediaPlayer
import com.talnemex.tv.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.LogTv
import com.talnemex.v3.contract.PlaybackSettings
import com.talnemex.v3.items.PlayerBandwidthItem
import com.talnemex.v3.items.PlayerLanguageItem

class PlaybackSettingsPresenter(
        private val selectAudio: (PlayerLanguageItem) -> Unit,
        private val selectSubtitle: (PlayerLanguageItem?, PlayerLanguageItem?) -> Unit,
        private val selectScaleType: (PlaybackSettings.ScaleType) -> Unit,
        private val selectBandwidth: (PlayerBandwidthItem) -> Unit
) : MvpPresenter<PlaybackSettings.View>(), PlaybackSettings.Presenter, IMediaPlayer.OnTimedTextListener {
    /**
     * Which selection panel is open, if any; updateState maps it to showSelection, with HIDE
     * giving null.
     */
    enum class ControlsStatus {
        HIDE,
        LANGUAGE_SELECT,
        BANDWITH_SELECT
    }

    private var isPlaying: Boolean = false
    private var buffering: Boolean = false
    private var audios = emptyList<PlayerLanguageItem>()
    private var selectedAudio: PlayerLanguageItem? = null
    private var subtitles = emptyList<PlayerLanguageItem>()
    private var selectedSubtitle: PlayerLanguageItem? = null
    private var bandwidths = emptyList<PlayerBandwidthItem>()
    private var selectedBandwidth: PlayerBandwidthItem? = null
    /**
     * Unlike selectedBandwidth, which can be the auto entry, this is only ever a non-auto playing
     * track; isAudioPlaying reads it.
     */
    private var activeBandwidth: PlayerBandwidthItem? = null

    private var scaleType: PlaybackSettings.ScaleType = PlaybackSettings.ScaleType.UNSUPPORTED
    private var controlsStatus = ControlsStatus.HIDE

    override fun onTimedText(mp: IMediaPlayer?, text: String?) {
        view?.showSubtitles(text)
    }

    override fun showLanguageSelection() {
        setSettingsState(ControlsStatus.LANGUAGE_SELECT)
    }

    override fun selectAudio(audio: PlayerLanguageItem) {
        // Choosing the item that is already selected does nothing, so no preference write or
        // player callback happens.
        if (selectedAudio!=audio){
            selectedAudio = audio
            selectAudioAndSubtitle(audio, selectedSubtitle)
        }
    }

    override fun selectSubtitle(subtitle: PlayerLanguageItem) {
        if (selectedSubtitle!=subtitle){
            selectedSubtitle = subtitle
            selectAudioAndSubtitle(selectedAudio, subtitle)
        }
    }

    override fun selectScaleType(type: PlaybackSettings.ScaleType) {
        scaleType = type
        view?.showCurrentScaleType(type)
        // UNSUPPORTED is still stored and shown, but it is never passed to the player callback.
        if (type != PlaybackSettings.ScaleType.UNSUPPORTED) {
            selectScaleType.invoke(type)
        }
    }

    override fun showBandwidthSelection() {
        setSettingsState(ControlsStatus.BANDWITH_SELECT)
    }

    override fun selectBandwidth(bandwidth: PlayerBandwidthItem) {
        if (selectedBandwidth!=bandwidth){
            selectedBandwidth = bandwidth
            selectBandwidth.invoke(bandwidth)
            updateState()
        }
    }

    fun selectAuto() {
        // Only the first item flagged auto is used; with no auto item nothing changes.
        bandwidths.firstOrNull { it.auto }?.let {
            selectBandwidth(it)
        }
    }

    fun isAudioPlaying(): Boolean {
        return activeBandwidth?.audioOnly == true
    }

    /**
     * Selections are not cleared and nothing is rendered here, so the view keeps its last state
     * until the next updateState.
     */
    fun cleanTracks() {
        audios = emptyList()
        subtitles = emptyList()
        bandwidths = emptyList()
    }

    fun updateBuffering(bitrate: Int) {
        // Any non-negative bitrate counts as buffering, while a negative one such as -1 ends it.
        buffering = bitrate >= 0
        updateState()
    }

    fun onLocalPlayerPlaybackStatusChanged(isPlaying: Boolean) {
        this.isPlaying = isPlaying
        updateState()
        // Clears subtitle text on screen when playback stops, so the last line does not linger.
        if (!isPlaying) {
            view?.showSubtitles(null)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // A newly attached view gets the stored scale type and the full state at once.
        view?.showCurrentScaleType(scaleType)
        updateState()
    }

    fun onControlsHidden() {
        setSettingsState(ControlsStatus.HIDE)
    }

    private fun selectAudioAndSubtitle(audio: PlayerLanguageItem?, subtitle: PlayerLanguageItem?) {
        // A null audio leaves the stored audio default untouched, but the subtitle default is
        // always written, null included.
        audio?.let {
            PlayerPreferencesHelper.setAudioTrackDefaultLanguage(it.language)
        }
        PlayerPreferencesHelper.setTimedTextTrackDefaultLanguage(subtitle?.language)
        // With no subtitle only the audio callback runs; otherwise the subtitle callback gets
        // both, and audio may be null there.
        if (subtitle == null && audio != null) {
            selectAudio.invoke(audio)
        } else {
            selectSubtitle.invoke(audio, subtitle)
        }
        updateState()
    }

    fun setPlayerTracks(tracks: List<PlayerTrackInfo>) {
        val videoTracks = tracks.filter { it.isVideoTrack() }
        bandwidths = videoTracks.map { PlayerBandwidthItem(it.name, it.isAudio, it.bitrate, it.isAuto) }

        // Selections are matched by bitrate, so when two tracks share a bitrate the first
        // bandwidth item with it is chosen.
        val selected = videoTracks.firstOrNull { it.isPlayback }?.bitrate
        val active = videoTracks.firstOrNull { it.isPlayback && !it.isAuto }?.bitrate
        selectedBandwidth = bandwidths.firstOrNull { selected != null && it.bitrate == selected }
        activeBandwidth = bandwidths.firstOrNull { active != null && it.bitrate == active }

        // distinctBy keeps the first track of each language, so two English audio tracks become
        // one item.
        audios = tracks.filter { it.isAudioTrack() }
                .distinctBy { it.language }
                .map { PlayerLanguageItem.fromTrack(appResources, it) }
        // The playing track's id is compared as a string with each item's id; with no playing
        // track the lookup still runs, using a null id.
        selectedAudio = tracks.firstOrNull { it.isAudioTrack() && it.isPlayback }
                ?.let { it.id.toString() }
                .let { id -> audios.firstOrNull { it.id == id } }

        subtitles = tracks.filter { it.isTimedTextTrack() }
                .distinctBy { it.language }
                .map { PlayerLanguageItem.fromTrack(appResources, it) }
        selectedSubtitle = tracks.firstOrNull { it.isTimedTextTrack() && it.isPlayback }
                ?.let { it.id.toString() }
                .let { id -> subtitles.firstOrNull { it.id == id } }

        // Re-apply the preferred audio and subtitle languages if they differ from the current ones
        run {
            // This step only runs when an audio item is selected and the stored audio language
            // exists among the items. Example: current audio "de", stored default "en" present, so
            // both selections switch to the stored defaults. A stored subtitle language with no
            // match gives a null subtitle, which turns subtitles off if one was on.
            val audio = selectedAudio
            if (audio != null) {
                val audioLang = PlayerPreferencesHelper.getAudioTrackDefaultLanguage()
                val newSelectedAudio = audios.firstOrNull { it.language == audioLang }
                if (newSelectedAudio != null) {
                    val subtitleLang = PlayerPreferencesHelper.getTimedTextTrackDefaultLanguage()
                    val newSelectedSubtitle = subtitles.firstOrNull { it.language == subtitleLang }
                    // Languages are compared, not items, so a different track with the same
                    // language does not trigger a switch.
                    if (selectedSubtitle?.language != newSelectedSubtitle?.language
                            || audio.language != newSelectedAudio.language
                    ) {
                        selectedAudio = newSelectedAudio
                        selectedSubtitle = newSelectedSubtitle
                        selectAudioAndSubtitle(newSelectedAudio, newSelectedSubtitle)
                    }
                }
            }
        }
        // Runs even when selectAudioAndSubtitle has just rendered, so the view always gets the
        // final lists.
        updateState()
    }

    private fun setSettingsState(state: ControlsStatus) {
        // Setting the current state again skips logging and rendering.
        if (controlsStatus != state) {
            controlsStatus = state
            LogTv.d(this, "change state - ", controlsStatus)
            updateState()
        }
    }

    private fun updateState() {
        // The language panel can open with two or more audio languages or any subtitle, and the
        // bandwidth panel needs two or more entries. defaultBandwidthEnabled is true only when an
        // auto entry exists and is not the selected one.
        view?.renderState(
                PlaybackSettings.State(
                        audioPlaying = isAudioPlaying(),
                        canSelectLanguage = audios.size > 1 || subtitles.isNotEmpty(),
                        canSelectBandwidth = bandwidths.size > 1,
                        defaultBandwidthEnabled = selectedBandwidth?.auto != true && bandwidths.any { it.auto },
                        isBuffering = buffering,
                        isPlaying = isPlaying,
                        showSelection = when (controlsStatus) {
                            ControlsStatus.LANGUAGE_SELECT -> PlaybackSettings.SelectionMode.LanguageSelection(
                                    audios,
                                    subtitles,
                                    selectedSubtitle,
                                    selectedAudio
                            )
                            ControlsStatus.BANDWITH_SELECT -> PlaybackSettings.SelectionMode.BandwidthSelection(
                                    bandwidths,
                                    activeBandwidth,
                                    selectedBandwidth
                            )
                            ControlsStatus.HIDE -> null
                        }
                )
        )
    }
}
