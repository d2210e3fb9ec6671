/*
 * Builds the purchases screen from a view, wired to the router and activity host, and a presenter
 * stored under a fixed key. It destroys the presenter's lifecycle when the activity itself is
 * destroyed.
 */
package com.talnemex.androidtv.screens.purchases

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.androidtv.core.AndroidTvActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.hosts.ActivityHost
import com.talnemex.v3.navigation.RouterImpl

class PurchasesActivity : AndroidTvActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = PurchasesView(RouterImpl(this), ActivityHost(this))
        val lifecycle = MvpLifecycle.create<PurchasesPresenter, PurchasesView>(this, "presenterKey") {
            PurchasesPresenter()
        }
        // The local lifecycle shadows the activity property, so the activity's own lifecycle is
        // reached through this and the labelled this.
        this.lifecycle
            .addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        lifecycle.destroy()
                        // The observer removes itself after the single destroy call it exists for.
                        this@PurchasesActivity.lifecycle.removeObserver(this)
                    }
                }
            })
        lifecycle.attachView(view)
    }
}
