/*
 * Creates an instance of the view class named in the starting intent through Di.createInViewScope
 * with viewModule(), after applying the theme from the same intent, and keeps the result in view.
 */
package com.talnemex.activity

import android.os.Bundle
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.mvp.di.Di
import com.talnemex.utils.viewModule

class ViewTestActivity : AppCompatActivity() {
    private var viewClass: Class<*>? = null
    private @StyleRes var themeResId = 0
    lateinit var view: Any

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view class and theme come with the starting intent.
        viewClass = intent.getSerializableExtra(EXTRA_VIEW_CLASS) as Class<*>?
        themeResId = intent.getIntExtra(EXTRA_THEME, 0)
        // With no theme extra, 0 is passed to setTheme.
        setTheme(themeResId)
        view = Di.createInViewScope(viewClass, viewModule())
    }

    companion object {
        const val EXTRA_VIEW_CLASS = "view_class"
        const val EXTRA_THEME = "theme"
    }
}
