/*
 * Adapts a FragmentActivity to ViewModelContextDeprecated and forwards pause and resume to the
 * registered view models. The owner must call onPause and onResume for these events to reach them.
 */
package com.talnemex.viewmodel

import androidx.fragment.app.FragmentActivity

class MvpViewModelContextWrapper(override val activity: FragmentActivity) : ViewModelContextDeprecated {
    private val lifecycleDependent = mutableListOf<ContextDependentViewModel.LifecycleDependent>()

    override fun registerDependency(callback: Any?) {
        // Anything that is not LifecycleDependent, null included, is silently ignored. Duplicates
        // are kept and are notified twice.
        if (callback is ContextDependentViewModel.LifecycleDependent)
            lifecycleDependent.add(callback)
    }

    override val viewContext: FragmentActivity
        get() = activity

    fun onPause() = lifecycleDependent.forEach { it.onPause() }

    fun onResume() = lifecycleDependent.forEach { it.onResume() }
}
