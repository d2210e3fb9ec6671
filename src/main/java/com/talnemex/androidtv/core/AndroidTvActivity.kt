/*
 * Base activity whose behaviour can be extended through hooks stored in the companion object.
 * These hooks supply a key event dispatcher, a search handler and a wrapper for the base context.
 * Background image requests go to a lazily built helper, which is refreshed in onStart and
 * released in onStop. The hooks are read when each activity is attached and created, so they have
 * to be registered beforehand.
 */
package com.talnemex.androidtv.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.background.BackgroundHelper
import com.talnemex.widgets.ImageEntity

abstract class AndroidTvActivity : AppCompatActivity(), BackgroundController {

    companion object {

        /**
         * The defaults provide no extra dispatcher, leave search unhandled and keep the context
         * unchanged.
         */
        private var keyEventsFactory: ((FragmentActivity) -> KeyEventsDispatcher?) = { null }
        private var searchRequestedHandler: ((Activity) -> Boolean) = { false }
        private var baseContextWrapper: (Context) -> Context = { it }

        fun registerKeysHandlerProvider(factory: ((FragmentActivity) -> KeyEventsDispatcher?)) {
            keyEventsFactory = factory
        }

        fun registerNavigationProvider(handler: ((Activity) -> Boolean)) {
            searchRequestedHandler = handler
        }

        fun registerContextProvider(wrapper: ((Context) -> Context)) {
            baseContextWrapper = wrapper
        }
    }

    private val backgroundHelper: BackgroundHelper by lazy { BackgroundHelper(this) }
    private var keyEventsDispatcher: KeyEventsDispatcher? = null

    override fun attachBaseContext(newBase: Context) {
        // The wrapper is applied before super, so the activity is attached to the wrapped context.
        super.attachBaseContext(baseContextWrapper(newBase))
    }

    /**
     * The extra dispatcher is asked only when normal dispatch does not consume the event; a null
     * dispatcher counts as not handled.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean = super.dispatchKeyEvent(event) || keyEventsDispatcher?.dispatchKeyEvent(event) == true

    override fun setImage(imageEntity: ImageEntity?) {
        backgroundHelper.setImage(imageEntity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyEventsDispatcher = keyEventsFactory(this)
    }

    /**
     * Whatever the registered handler returns is reported as whether search was handled.
     */
    override fun onSearchRequested() = searchRequestedHandler(this)

    override fun onStart() {
        super.onStart()
        backgroundHelper.refreshBackground()
    }

    override fun onStop() {
        super.onStop()
        // The helper is released on every stop and refreshed again on the next start.
        backgroundHelper.release()
    }
}
