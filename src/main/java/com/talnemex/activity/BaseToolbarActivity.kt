package com.talnemex.activity

import android.app.Activity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.talnemex.smartphone.R

/**
 * An activity with a toolbar (R.id.toolbar) and, when its layout has one, a drawer (R.id.drawer_layout)
 * that the toolbar's menu button opens.
 */
open class BaseToolbarActivity : AppCompatActivity() {
    protected var toolbar: Toolbar? = null
        private set
    protected var drawerToggle: ActionBarDrawer? = null
        private set

    /** The toggle between the drawer and the toolbar's menu button. */
    open class ActionBarDrawer(activity: Activity, drawer: DrawerLayout, toolbar: Toolbar) :
        ActionBarDrawerToggle(activity, drawer, toolbar, R.string.app_name, R.string.app_name)

    protected open fun createDrawerToggle(drawer: DrawerLayout, toolbar: Toolbar): ActionBarDrawer =
        ActionBarDrawer(this, drawer, toolbar)

    protected open fun onToolbarInitialized(toolbar: Toolbar) {}

    /** Finds the toolbar and the drawer in the content view and joins them. */
    protected fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        this.toolbar = toolbar
        setSupportActionBar(toolbar)
        findViewById<DrawerLayout>(R.id.drawer_layout)?.let { drawer ->
            drawerToggle = createDrawerToggle(drawer, toolbar).also {
                drawer.addDrawerListener(it)
                it.syncState()
            }
        }
        onToolbarInitialized(toolbar)
    }
}
