package com.talnemex.mvp.hosts

import android.app.Activity
import com.talnemex.mvp.inflater.ActivityViewInflater

/** An activity hosting a screen view: its root view is the activity's content. */
class ActivityHost(val activity: Activity) : ActivityViewInflater(activity)
