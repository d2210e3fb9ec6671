package com.talnemex.utils

import android.app.Activity
import com.talnemex.mvp.di.Module
import com.talnemex.mvp.hosts.ActivityHost
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl

/**
 * What a screen view's constructor takes, for views built in this activity's view scope: the
 * activity, its content as the root view inflater, and a router from it.
 */
fun Activity.viewModule(): Module = Module()
    .bind(ActivityHost::class.java) { ActivityHost(this) }
    .bind(RouterImpl::class.java) { RouterImpl(this) }
    .bind(Activity::class.java) { this }
