/*
 * Drives a news-details screen inside the activity's root layout: a title, formatted description,
 * preview image and an actions list whose play click calls the presenter's watch. The transition
 * is postponed at construction and started when the preview image loads. Render redraws text and
 * images only when the news item differs from the last one drawn, while the actions list is
 * rebound on every call.
 */
package com.talnemex.androidtv.mvp.view

import android.app.Activity
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.holders.ContentDetailsActionsHolder
import com.talnemex.androidtv.mvp.contracts.NewsDetailsPresenter2
import com.talnemex.androidtv.mvp.contracts.NewsDetailsState
import com.talnemex.androidtv.mvp.contracts.NewsDetailsViewContract
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.androidtv.widget.LinearLayoutFocusOnFirstVisible
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.utils.TextFormatter
import com.talnemex.kotlin.extensions.view.setTransitionNameCompat
import com.talnemex.kotlin.extensions.view.applyConstraints
import com.talnemex.androidtv.transition.ActivityTransitionHelper

class NewsDetailsView(
    activity: Activity,
    private val background: BackgroundController?,
    private val router: Router
) : MvpView<NewsDetailsPresenter2>(), NewsDetailsViewContract {

    private val rootView = activity.findViewById<ExtendedConstraintLayout>(R.id.root)
    private val title = rootView.findViewById<TextView>(R.id.title)
    private val description = rootView.findViewById<TextView>(R.id.description)
    private val preview = rootView.findViewById<BaseImageView>(R.id.preview)

    private val transitionHelper = ActivityTransitionHelper(activity)

    /**
     * Only the play callback is supplied, so the holder's other parameters keep their defaults.
     */
    private val actionsHolder = ContentDetailsActionsHolder(
        rootView = rootView.findViewById(R.id.actionsList),
        router = router,
        onPlayClick = { presenter?.watch() },
    )

    init {
        transitionHelper.postponeTransition()

        preview.setTransitionNameCompat("preview")
        preview.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                transitionHelper.startPostponedTransition()
            }
        })
        // Moves focus from the actions list onto its first visible item.
        rootView.setOnFocusSearchFromChildInDirectionListener { child, _ ->
            val actionsList = rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)
            // Only the actions list itself is redirected, to its first visible focusable item; the
            // direction is ignored, and null for any other child falls back to normal focus
            // search.
            actionsList.findFirstFocusableVisible()
                .takeIf { child == actionsList }
        }

        // Pins actionsList to the parent top and places the preview below it, freeing the
        // preview's bottom so it is not stretched.
        rootView.applyConstraints {
            constrain(rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)) { }

            constrain(rootView.findViewById<ScrollView>(R.id.infoScroll)) {
                connect(R.id.actionsList, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.preview, ConstraintSet.TOP, R.id.actionsList, ConstraintSet.BOTTOM)
                clear(R.id.preview, ConstraintSet.BOTTOM)
            }
        }
    }

    /**
     * Starts as null, so the first render always binds; later states whose news compares equal
     * skip reloading text, preview and background.
     */
    private var lastContent: NewsItem? = null

    override fun render(state: NewsDetailsState) {
        if (lastContent != state.news) {
            lastContent = state.news
            title.text = state.news.title
            description.text = TextFormatter.format(state.news.description)
            preview.setImageEntity(state.news.preview)
            background?.setImage(state.news.preview)
        }

        // Rebinding outside the check keeps watch availability current even when the news item is
        // unchanged.
        actionsHolder.bind(state.watchAvailability, showWatch = true)
    }

    override fun openContent(content: ContentIdentity) {
        router.showContent(content)
    }
}
