package common.base.features.views

import android.util.Log
import android.view.View

private const val TAG = "ViewDebugInfo"

/** Logs, under [name], the view's size, position and visibility each time it is laid out. */
fun View.logDebugInfo(name: String) {
    addOnLayoutChangeListener { view, left, top, right, bottom, _, _, _, _ ->
        Log.d(TAG, "$name: ${right - left}x${bottom - top} at ($left, $top), visibility ${view.visibility}, alpha ${view.alpha}")
    }
}
