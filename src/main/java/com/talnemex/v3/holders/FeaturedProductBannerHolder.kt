/*
 * Fills a featured product banner view with a background image, title, subtitle, price text and a
 * set of feature rows. The feature rows are the children of the features container, so the layout,
 * not the banner data, sets how many can appear. show matches banner features to those rows by
 * position and hides rows that have no matching feature.
 */
package com.talnemex.v3.holders

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.children
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.FeaturedProductBannerItem
import com.talnemex.widgets.BaseImageView

class FeaturedProductBannerHolder(
    rootView: View,
    onBackgroundLoaded: ((Bitmap) -> Unit)? = null
) {
    private val background = rootView.findViewById<BaseImageView>(R.id.backgroundImage)
    private val title = rootView.findViewById<TextView>(R.id.title)
    private val subtitle = rootView.findViewById<TextView>(R.id.subtitle)
    private val priceView = rootView.findViewById<TextView>(R.id.price)
    private val features = rootView.findViewById<LinearLayout>(R.id.featuresContainer).children.map { featureRoot ->
        FeatureHolder(
            featureRoot,
            featureRoot.findViewById(R.id.label),
            featureRoot.findViewById(R.id.icon)
        )
    }

    init {
        onBackgroundLoaded?.let { callback ->
            background.setBitmapLoadingListener(callback)
        }
    }

    fun show(banner: FeaturedProductBannerItem, priceLabel: String? = null) {
        background.setImageEntity(banner.background)
        title.text = banner.title
        subtitle.text = banner.subtitle
        priceView.text = priceLabel
        // With three rows and two features, rows 0 and 1 are filled and shown while row 2 is
        // hidden. Any features beyond the number of rows are not shown.
        features.forEachIndexed { index, feature ->
            val item = banner.features.getOrNull(index)
            if (item != null) {
                feature.icon.setImageEntity(item.icon)
                feature.label.text = item.name
            }
            feature.root.setVisible(item != null)
        }
    }

    private class FeatureHolder(
        val root: View,
        val label: TextView,
        val icon: BaseImageView
    )
}
