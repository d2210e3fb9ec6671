package com.talnemex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.talnemex.viewmodel.ContextDependentViewModel
import com.talnemex.viewmodel.ViewModelContextDeprecated

/**
 * An activity that is the context of the view models it shows: they register with it and follow its pause and
 * resume, and keep their state over its recreation.
 */
abstract class ViewModelContextActivityDeprecated : AppCompatActivity(), ViewModelContextDeprecated {
    private val dependencies = mutableListOf<Any>()

    override val activity: FragmentActivity get() = this

    override val viewContext: FragmentActivity get() = this

    override fun registerDependency(callback: Any?) {
        if (callback != null) dependencies.add(callback)
    }

    /** The page's arguments: the intent's extras, empty when it has none. */
    val argumentsSafe: Bundle get() = intent?.extras ?: Bundle()

    /** Leaves the screen for the one below it. */
    fun navigateUp() = onBackPressed()

    override fun onResume() {
        super.onResume()
        dependencies.filterIsInstance<ContextDependentViewModel.LifecycleDependent>().forEach { it.onResume() }
    }

    override fun onPause() {
        dependencies.filterIsInstance<ContextDependentViewModel.LifecycleDependent>().forEach { it.onPause() }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dependencies.filterIsInstance<ContextDependentViewModel.StateSavable>().forEach { it.saveInstanceState(outState) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        dependencies.filterIsInstance<ContextDependentViewModel.StateSavable>().forEach { it.restoreInstanceState(savedInstanceState) }
    }
}
