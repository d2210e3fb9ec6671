/*
 * Changes the music stream volume either by a fraction of its maximum or by whole steps. A
 * fractional level is kept beside the last integer level set, so small changeBy deltas add up even
 * when each alone does not move the integer level. If the system level has moved in the meantime,
 * the fraction is first taken again from it. Without an AudioManager, max counts as 1 and level as
 * 0, and nothing is set.
 */
package com.talnemex.smartphone.screens.offlineplayer.helpers

import android.content.Context
import android.media.AudioManager
import com.talnemex.utils.Log

/**
 * Changes the system music stream volume
 */
class VolumeHelper(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private var currentVolume: Float
    private var currentVolumeValue: Int

    init {
        val max = audioManager?.getStreamMaxVolume(VOLUME_TYPE) ?: 1
        currentVolumeValue = audioManager?.getStreamVolume(VOLUME_TYPE) ?: 0
        currentVolume = currentVolumeValue.toFloat() / max
    }

    companion object {
        private const val VOLUME_TYPE = AudioManager.STREAM_MUSIC
    }

    /**
     * Takes a fraction of the maximum volume as a delta
     */
    fun changeBy(diff: Float) {
        val max = audioManager?.getStreamMaxVolume(VOLUME_TYPE) ?: 1
        val currentSystemVolume =
                audioManager?.getStreamVolume(VOLUME_TYPE) ?: 0
        if (currentVolumeValue != currentSystemVolume) {
            currentVolume = currentSystemVolume.toFloat() / max
        }
        currentVolume = (currentVolume + diff).coerceIn(0f, 1f)
        // For example, with max 15 and fraction 0.5, a diff of 0.03 gives 0.53. Then 0.53 * 15 =
        // 7.95 truncates to 7, so the level stays 7 while 0.53 is kept for the next call.
        val volumeValue = (currentVolume * max).toInt().coerceIn(0..max)
        try {
            if (volumeValue != currentSystemVolume) {
                audioManager?.setStreamVolume(
                        VOLUME_TYPE,
                        volumeValue,
                        0
                )
            }
            currentVolumeValue = volumeValue
        } catch (e: SecurityException) {
            // On failure, currentVolumeValue keeps its old value, so the next call refreshes the
            // fraction only if the system level differs.
            Log.e(this, e)
        }
    }

    fun changeByValue(diff: Int) {
        val max = audioManager?.getStreamMaxVolume(VOLUME_TYPE) ?: 1
        val currentSystemVolume =
                audioManager?.getStreamVolume(VOLUME_TYPE) ?: 0
        // For example, level 14 of 15 plus 3 gives 15; the stored values change only when the
        // level does.
        val volumeValue = Math.max(Math.min(currentSystemVolume + diff, max), 0)
        if (volumeValue != currentSystemVolume) {
            try {
                audioManager?.setStreamVolume(
                        VOLUME_TYPE,
                        volumeValue,
                        0
                )
                currentVolume = volumeValue.toFloat() / max
                currentVolumeValue = volumeValue
            } catch (e: SecurityException) {
                Log.e(this, e)
            }
        }
    }

    fun getCurrentVolume() = currentVolume
}
