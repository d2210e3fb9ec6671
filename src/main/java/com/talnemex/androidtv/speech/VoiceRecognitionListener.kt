package com.talnemex.androidtv.speech

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer

/**
 * Hands a speech recognizer's events to plain callbacks: the voice level, the start of speech,
 * errors, and the best guess of the final and the partial results. Results without any text are
 * not passed on.
 */
class VoiceRecognitionListener(
    private val onVoiceRms: (Float) -> Unit,
    private val onBeginningOfSpeech: () -> Unit,
    private val onError: (Int) -> Unit,
    private val onResults: (String) -> Unit,
    private val onPartialResults: (String) -> Unit
) : RecognitionListener {

    override fun onReadyForSpeech(params: Bundle?) {}

    override fun onBeginningOfSpeech() = onBeginningOfSpeech.invoke()

    override fun onRmsChanged(rmsdB: Float) = onVoiceRms(rmsdB)

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {}

    override fun onError(error: Int) = onError.invoke(error)

    override fun onResults(results: Bundle?) {
        bestResult(results)?.let(onResults)
    }

    override fun onPartialResults(partialResults: Bundle?) {
        bestResult(partialResults)?.let(onPartialResults)
    }

    override fun onEvent(eventType: Int, params: Bundle?) {}

    /** The recognizer lists its guesses best first. */
    private fun bestResult(results: Bundle?): String? =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.takeIf { it.isNotEmpty() }
}
