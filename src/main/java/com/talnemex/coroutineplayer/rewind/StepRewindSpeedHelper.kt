/*
 * Picks a rewind step in milliseconds that grows while presses in one direction keep coming within
 * two seconds of each other, capped so that no step is larger than a tenth of the duration. The
 * state of the last press is kept in one field, so a single instance should serve one rewind
 * control.
 */
package com.talnemex.coroutineplayer.rewind

import com.talnemex.eventbasedplayer.state.RewindDirection

class StepRewindSpeedHelper {

    private data class StepInfo(val direction: RewindDirection? = null, val iterationIndex: Int = 0, val timestamp: Long = 0)

    private var lastStepInfo: StepInfo? = null

    fun getPositiveStepSpeed(direction: RewindDirection, duration: Int, timestamp: Long = System.currentTimeMillis()): Int {
        // Example: duration 200000 gives maxStep 20000, so quick repeated presses return 3000,
        // 10000, 15000 and then stay at 15000, because 30000 is over the cap.
        val maxStep = duration / 10
        // A change of direction, or a gap of more than 2000 ms since the last press, starts again
        // at index 0.
        val iterationIndex = lastStepInfo
            ?.takeIf { it.direction == direction && timestamp - it.timestamp <= MS_TO_RESET_STEP_SPEED }
            ?.let { currentSpeed ->
                val newIterationIndex = currentSpeed.iterationIndex + 1
                if (STEP_SPEEDS.getOrNull(newIterationIndex)?.let { it <= maxStep } == true) {
                    newIterationIndex
                } else {
                    currentSpeed.iterationIndex
                }
            } ?: 0
        lastStepInfo = StepInfo(direction, iterationIndex, timestamp)
        return STEP_SPEEDS.getOrNull(iterationIndex)
            ?: STEP_SPEEDS.last()
    }

    companion object {
        private const val MS_TO_RESET_STEP_SPEED = 2000
        private val STEP_SPEEDS = intArrayOf(3000, 10000, 15000, 30000, 45000, 60_000, 300_000)
    }
}
