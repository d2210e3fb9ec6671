/*
 * Starts ViewTestActivity with a view class and a theme resource in its extras, then idles the
 * main looper 20 times so the view settles. It then checks that activity.view is a PurchasesView
 * and that its list view exists, is shown and was created with the activity itself as its context.
 */
package com.talnemex.activity

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.talnemex.androidtv.screens.purchases.PurchasesView
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The view harness builds the view class it is started with, in view scope, and shows it as its content. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ViewTestActivityTest {
    @Test
    fun showsTheViewItIsStartedWith() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewTestActivity::class.java)
            .putExtra(ViewTestActivity.EXTRA_VIEW_CLASS, PurchasesView::class.java)
            .putExtra(ViewTestActivity.EXTRA_THEME, R.style.TvTheme)
        val activity = Robolectric.buildActivity(ViewTestActivity::class.java, intent).setup().get()
        // Twenty idle rounds with no sleeps: this runs only work already posted to the main looper
        // and does not wait for background threads.
        for (i in 0 until 20) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.view is PurchasesView)
        val list = activity.findViewById<android.view.View>(R.id.list)
        assertNotNull(list)
        // assertSame requires the view's context to be the activity object itself, not a wrapper
        // or the application.
        assertSame(activity, list.context)
        assertTrue(list.isShown)
    }
}
