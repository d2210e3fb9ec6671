/*
 * For a VIEW intent, a coroutine on the main dispatcher hands the subclass hook onDeeplinkIntent
 * to CountryAvailabilityUtils.checkAvailability and then finishes the activity. Any other action
 * finishes it at once. The activity owns the job behind every coroutine it launches.
 */
package com.talnemex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.utils.CountryAvailabilityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Base class for activities which supposed to be used as links targets
 */
abstract class DeeplinkStartActivityBase : AppCompatActivity(), CoroutineScope {
    private val scope = Job()

    override val coroutineContext: CoroutineContext = scope + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            launch {
                CountryAvailabilityUtils.checkAvailability { onDeeplinkIntent() }
                finish()
            }
        } else {
            finish()
        }
    }

    abstract fun onDeeplinkIntent()

    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines still running when the activity is destroyed.
        scope.cancel()
    }
}
