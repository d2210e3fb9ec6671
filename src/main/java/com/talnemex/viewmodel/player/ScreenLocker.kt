/*
 * Locks the player screen against touches and, where the device supports it, against hardware
 * keys. lockScreen acts only when locking is enabled and the screen is not already locked; it then
 * forces landscape, hides the controls and shows a message. unlock reverses the key lock and the
 * orientation, and reports whether anything was locked.
 */
package com.talnemex.viewmodel.player

import com.talnemex.app.Analytics
import com.talnemex.smartphone.R
import com.talnemex.utils.HomeKeyLocker
import com.talnemex.viewmodel.ContextDependentViewModel
import com.talnemex.viewmodel.ViewModelContextDeprecated

class ScreenLocker(context: ViewModelContextDeprecated, private val playerController: PlayerController) : ContextDependentViewModel(context), ContextDependentViewModel.LifecycleDependent {
    /**
     * Null when full hardware key locking is unsupported, so each use goes through a safe call.
     */
    private val hardwareKeysLocker by lazy {
        if (HomeKeyLocker.hardwareKeysLockFullySupported(context.activity)) {
            HomeKeyLocker()
        } else {
            null
        }
    }

    var isLocked = false
        private set

    var isScreenLockerEnabled = true

    fun lockScreen() {
        if (isScreenLockerEnabled && !isLocked) {
            Analytics.sendAction("Player", "Lock screen", "", 0L)
            isLocked = true
            hardwareKeysLocker?.lock(context.activity, playerController.brightnessModel.brightness)
            playerController.overlay.setMessage(getString(R.string.lock), 2000)
            playerController.orientationController.forceLockLandscape()
            playerController.controls.hide()
        }
    }

    override fun onResume() {}

    /**
     * Releases the key lock on pause but leaves isLocked set.
     */
    override fun onPause() {
        hardwareKeysLocker?.unlock()
    }

    fun unlock(): Boolean {
        if (isLocked) {
            isLocked = false
            hardwareKeysLocker?.unlock()
            playerController.overlay.setMessage(getString(R.string.unlock), 2000)
            playerController.orientationController.disableForceLock()
            return true
        }
        return false
    }
}
