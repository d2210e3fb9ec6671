/*
 * Runs the offline player screen. It creates a view, and a presenter stored under PRESENTER_KEY
 * through MvpLifecycle tied to this activity, then attaches the view and detaches it on destroy.
 * Back presses go to the presenter and key presses go to the view. Default handling runs only when
 * those calls do not return true.
 */
package com.talnemex.smartphone.screens.offlineplayer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import android.view.KeyEvent
import android.view.WindowManager
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.inflater.ActivityViewInflater

class OfflinePlayerScreenActivity : AppCompatActivity() {
    private lateinit var mvp: MvpLifecycle<OfflinePlayerScreenPresenter, OfflinePlayerScreenView>

    /**
     * The presenter is nullable, so a missing presenter or a false result both fall through to the
     * default back handling.
     */
    override fun onBackPressed() = when {
        mvp.presenter?.handleBackPressed() == true -> Unit
        else -> super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing FLAG_SECURE as both value and mask keeps this window out of screenshots and off
        // non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        val view = OfflinePlayerScreenView(ActivityViewInflater(this), this)
        val factory = MvpLifecycle.withActivityLifecycle<OfflinePlayerScreenPresenter, OfflinePlayerScreenView>(this, PRESENTER_KEY) {
            // The "id" extra is required: if it is absent, the !! throws when the presenter is
            // built.
            OfflinePlayerScreenPresenter(intent?.extras?.getString("id")!!)
        }

        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // On destroy the view is detached, then the observer unregisters itself, so this
                // runs once.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    factory.clearView()
                    lifecycle.removeObserver(this)
                }
            }
        })
        factory.setView(view)
        mvp = factory
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = when {
        mvp.view?.handleKeyDown(event) == true -> true
        else -> super.onKeyDown(keyCode, event)
    }

    companion object {
        private const val PRESENTER_KEY = "presenterKey"
    }
}
