package com.talnemex.kotlin.extensions

import android.app.Activity

/** Finishes the activity unless it is already finishing or destroyed. */
fun Activity.finishSafe() {
    if (!isFinishing && !isDestroyed) finish()
}
