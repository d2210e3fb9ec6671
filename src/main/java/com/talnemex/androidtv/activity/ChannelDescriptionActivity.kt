/*
 * Shows a channel's title, description and logo, opened with a shared-element transition from the
 * calling screen. start copies the texts and logo image into the intent and pairs the three source
 * views with their transition names. onCreate postpones the entry transition, moves the logo below
 * the logoTop guide, fills the views from the extras, and starts the transition once the logo
 * image has loaded.
 */
package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.talnemex.androidtv.core.AndroidTvActivity
import com.talnemex.androidtv.utils.views.ViewStyler
import com.talnemex.leanback.R
import com.talnemex.v3.items.Image
import com.talnemex.widgets.BaseImageView
import com.talnemex.androidtv.transition.ActivityTransitionHelper
import com.talnemex.utils.ViewUtils

class ChannelDescriptionActivity : AndroidTvActivity() {
    companion object {
        fun start(from: Activity,
                  titleView: TextView,
                  descriptionView: TextView,
                  logoView: BaseImageView,
                  image: Image?) {
            val intent = Intent(from, ChannelDescriptionActivity::class.java).apply {
                // Text is copied as plain strings; a null text becomes a null extra.
                putExtra("title", titleView.text?.toString())
                putExtra("description", descriptionView.text?.toString())
                putExtra("logo", image)
                // The style is applied to the source views before the transition, so the start and
                // end views are styled the same way.
                ViewStyler.applyStyle(descriptionView)
                ViewStyler.applyStyle(titleView)
            }
            from.startActivity(
                    intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(from,
                            *listOf<View>(titleView, descriptionView, logoView)
                                    .map { Pair<View, String>(it, it.transitionName) }
                                    .toTypedArray()).toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_description)
        findViewById<TextView>(R.id.titleView).also { ViewStyler.applyStyle(it) }
        findViewById<TextView>(R.id.description).also { ViewStyler.applyStyle(it) }

        val transitionHelper = ActivityTransitionHelper(this)
        // Postponed until the logo image loads, so the transition does not start with an empty
        // logo.
        transitionHelper.postponeTransition()
        ConstraintSet().also {
            it.clone(findViewById<ConstraintLayout>(R.id.root))
            // Attaches the logo's top to the bottom of logoTop and clears its bottom constraint,
            // so its position comes from the top only.
            it.connect(R.id.logo, ConstraintSet.TOP, R.id.logoTop, ConstraintSet.BOTTOM)
            it.clear(R.id.logo, ConstraintSet.BOTTOM)
            it.applyTo(findViewById<ConstraintLayout>(R.id.root))
        }
        findViewById<TextView>(R.id.titleView)
                .text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.description)
                .text = intent.getStringExtra("description")
        findViewById<BaseImageView>(R.id.logo)?.also {
            ViewUtils.setTransitionName(it, "logo")
            it.setImageLoadingListener(object: BaseImageView.ImageLoadingListener {
                override fun onImageLoaded() {
                    transitionHelper.startPostponedTransition()
                }
            })
            // The safe cast gives a null image when the extra is missing or of another type.
            it.setImageEntity(intent?.getSerializableExtra("logo") as? Image)
        }
    }
}
