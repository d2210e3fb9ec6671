/*
 * Turns remote-control key events into names or indices for the F1 to F3 keys. Both public methods
 * first pass the event through translateKeyCode, so with DVB enabled a key-up that has no key code
 * is still recognised by its scan code. Keys outside the table give a null name.
 */
package com.talnemex.leanback.utils

import android.util.SparseArray
import android.view.KeyEvent
import com.talnemex.libmediaplayercommon.base.player.DvbManager

object RcuInteractor {
    private val keyNames = SparseArray<String>().apply {
        put(KeyEvent.KEYCODE_F1, "f1")
        put(KeyEvent.KEYCODE_F2, "f2")
        put(KeyEvent.KEYCODE_F3, "f3")
    }

    private var blinkingFunction: (Int) -> Unit = { }

    private fun translateKeyCode(keyEvent: KeyEvent): Int {
        var keyCode = keyEvent.keyCode

        DvbManager.getInstance().run {
            // With DVB enabled, key-up events without a key code are mapped to F1-F3 by scan code
            if (isEnabled && keyEvent.keyCode == KeyEvent.KEYCODE_UNKNOWN && keyEvent.action == KeyEvent.ACTION_UP) {
                when (keyEvent.scanCode) {
                    244 -> keyCode = KeyEvent.KEYCODE_F1
                    245 -> keyCode = KeyEvent.KEYCODE_F2
                    246 -> keyCode = KeyEvent.KEYCODE_F3
                }
            }
        }
        return keyCode
    }

    fun blinkKey(keyEvent: KeyEvent) {
        val keyCode = translateKeyCode(keyEvent)
        // indexOfKey gives the sorted position of the code, so F1, F2 and F3 pass 0, 1 and 2, and
        // any other key passes a negative value.
        blinkingFunction.invoke(keyNames.indexOfKey(keyCode))
    }

    fun getKeyName(keyEvent: KeyEvent): String? {
        val keyCode = translateKeyCode(keyEvent)
        return keyNames.get(keyCode)
    }
}
