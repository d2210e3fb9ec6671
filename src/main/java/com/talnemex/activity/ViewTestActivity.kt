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
        setTheme(themeResId)
        // The view is created in view scope after setTheme, so it is built under that theme.
        view = Di.createInViewScope(viewClass, viewModule())
    }
}
