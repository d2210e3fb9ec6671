package com.talnemex.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentActivity

/** What the player's view models get from the screen that holds them: its activity, and a place to register for its lifecycle. */
interface ViewModelContextDeprecated {
    val activity: FragmentActivity
    val viewContext: Context

    fun registerDependency(callback: Any?)
}
