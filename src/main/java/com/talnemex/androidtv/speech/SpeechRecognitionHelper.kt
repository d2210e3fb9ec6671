/*
 * Runs voice search from a clickable orb that grows with the speaker's voice level. onStart
 * creates the platform recognizer and a sound pool, and release frees both. startListening does
 * nothing until onStart has run. Recognition callbacks send partial and final text to
 * onQueryChagned, submit on a final result and play cue sounds. pendingStart is carried from
 * release to the next onStart, so a session that was active when released starts again. It starts
 * true, so the first onStart tries to listen. Without the record-audio permission a request is
 * made with code 0, and onRequestPermissionsResult resumes the session once it is granted.
 */
package com.talnemex.androidtv.speech

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.SparseIntArray
import android.view.View
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.leanback.R
import com.talnemex.kotlin.extensions.view.setVisible
import kotlin.math.max
import kotlin.math.min

class SpeechRecognitionHelper(
    private val activity: Activity,
    private val recordingOrb: View,
    private val onQueryChagned: (String) -> Unit,
    private val submitQuery: () -> Unit,
    private val onVoiceListeningStarted: () -> Unit,
    private val onVoiceListeningCompleted: () -> Unit,
    private val activeBackgroundRes: Int,
    private val idleBackgroundRes: Int
) {
    /**
     * Checked once; when false the orb is hidden and startListening never proceeds.
     */
    private val recognitionAvailable = SpeechRecognizer.isRecognitionAvailable(activity)

    /**
     * One listener serves every session: startRecognition attaches it and cancelRecognition
     * detaches it. The level is clamped to 0..1, so rmsdB 30 gives 0.3 and a focused scale of
     * 1.195, and rmsdB 150 gives 1.30. Errors and final results both end the session and clear
     * pendingStart.
     */
    private val recognitionListener = VoiceRecognitionListener(
        onVoiceRms = { rmsdB ->
            // Normalize the voice level to [0, 1] for the orb scale
            orbScale = max(min(rmsdB / 100f, 1f), 0f)
            updateOrbScale()
        },
        onBeginningOfSpeech = {
            onVoiceListeningStarted()
            recordingOrb.setBackgroundResource(activeBackgroundRes)
            playSound(R.raw.lb_voice_open)
        },
        onError = {
            stopListening()
            playSound(R.raw.lb_voice_failure)
        },
        onResults = { resultString ->
            stopListening()
            onQueryChagned(resultString)
            submitQuery()
            playSound(R.raw.lb_voice_success)
        },
        onPartialResults = { resultString ->
            onQueryChagned(resultString)
        }
    )

    /**
     * Losing focus while listening ends the session, the same as a click.
     */
    private val cardFocusHelper = CardFocusHelper(
        view = recordingOrb,
        focusedScale = 1.15f,
        onFocusChanged = { isFocused -> if (!isFocused && listening) stopListening() }
    )

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Maps a raw resource id to its sound pool sample id, where 0 means not loaded yet.
     */
    private val soundIds = SparseIntArray()
    private var listening = false
    /**
     * Stops a second permission request within one attempt; each orb click clears it.
     */
    private var permissionRequested = false
    // Whether listening should start once the recognizer becomes available
    private var pendingStart = true

    private var orbScale = 0f
    private var speechRecognizer: SpeechRecognizer? = null
    private var soundPool: SoundPool? = null

    init {
        recordingOrb.setVisible(recognitionAvailable)
        recordingOrb.setOnClickListener {
            if (listening) {
                stopListening()
            } else {
                // Clearing the flag lets a click ask for the permission again after an earlier
                // refusal.
                permissionRequested = false
                startListening()
            }
        }
    }

    fun onStart() {
        speechRecognizer = if (recognitionAvailable) {
            SpeechRecognizer.createSpeechRecognizer(activity)
        } else {
            null
        }
        // At most two sounds play at once, on the system stream.
        soundPool = SoundPool(2, AudioManager.STREAM_SYSTEM, 0)

        if (pendingStart) {
            startListening()
        }
    }

    fun release() {
        // Must run before cancelRecognition, which sets listening to false.
        pendingStart = listening
        cancelRecognition()
        speechRecognizer?.destroy()
        speechRecognizer = null
        soundPool?.release()
        soundPool = null
        // The old sample ids belonged to the released pool, so they are cleared and loadSound
        // loads again into the next one.
        soundIds.clear()
    }

    /**
     * Returns whether a session was running and has been stopped.
     */
    fun cancelIfListening(): Boolean = if (listening) {
        stopListening()
        true
    } else {
        false
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request code 0 matches the one requestAudioPermission uses.
        if (requestCode == 0 &&
            permissions.isNotEmpty() &&
            permissions[0] == RECORD_AUDIO &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingStart = true
            startListening()
        }
    }

    /**
     * Leaves pendingStart unchanged, so release can keep it for the next onStart; stopListening
     * clears it first.
     */
    private fun cancelRecognition() {
        onVoiceListeningCompleted()
        resetOrb()
        listening = false
        speechRecognizer?.run {
            cancel()
            setRecognitionListener(null)
        }
    }

    private fun updateOrbScale() {
        // Ranges from 1.15 at silence to 1.30 at full voice level.
        cardFocusHelper.setFocusedScale(1.15f + 0.15f * orbScale)
    }

    private fun createRecognizerIntent(): Intent {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // Enables the partial results that feed onPartialResults while the user speaks.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        return intent
    }

    private fun loadSound(soundResId: Int): Int {
        var id = soundIds.get(soundResId)
        // Samples load on first use and are cached after that.
        if (id == 0) {
            id = soundPool?.load(activity, soundResId, 1) ?: 0
            soundIds.put(soundResId, id)
        }
        return id
    }

    private fun hasRecordAudioPermission(): Boolean {
        return activity.checkCallingOrSelfPermission(RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun playSound(soundResId: Int) {
        handler.post {
            soundPool?.play(loadSound(soundResId), 1f, 1f, 1, 0, 1f)
        }
    }

    private fun requestAudioPermission() {
        // Below Android M the permission is granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested) {
            permissionRequested = true
            activity.requestPermissions(arrayOf(RECORD_AUDIO), 0)
        }
    }

    private fun resetOrb() {
        orbScale = 0f
        recordingOrb.setBackgroundResource(idleBackgroundRes)
        updateOrbScale()
    }

    private fun startRecognition() {
        speechRecognizer?.let { recognizer ->
            listening = true
            // Keeps pendingStart set, so a release during this session resumes listening on the
            // next onStart.
            pendingStart = true
            recognizer.setRecognitionListener(recognitionListener)
            recognizer.startListening(createRecognizerIntent())
        }
    }

    fun startListening() {
        // A no-op before onStart, after release, or while a session is already running.
        if (recognitionAvailable && speechRecognizer != null && !listening) {
            when {
                !hasRecordAudioPermission() -> requestAudioPermission()
                else -> startRecognition()
            }
        }
    }

    /**
     * A deliberate or finished stop clears pendingStart so the next onStart does not resume
     * listening.
     */
    private fun stopListening() {
        pendingStart = false
        cancelRecognition()
    }
}
