/*
 * Drives a guided-step screen on TV by binding a title block, an optional side image and a
 * vertical list of GuidedAction items inside one ConstraintLayout. Callers build it on an inflated
 * view. They call setContent for the texts, image and background, and setActions for the list. A
 * DiffAdapter renders the list, picking a view holder by each action's class. A screen transition
 * is postponed on construction and resumed through the listener, either when the image finishes
 * loading or straight from setContent when no image with a transition name is shown. The compact
 * flag of the current ImageSpec decides whether the title sits below the image or above the
 * subtitle.
 */
package com.talnemex.androidtv.guided

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import com.bumptech.glide.Glide
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.guided.holders.GuidedActionColorPickerViewHolder
import com.talnemex.androidtv.guided.holders.GuidedActionDescriptionHolder
import com.talnemex.androidtv.guided.holders.GuidedActionDescriptionWithIconFooterHolder
import com.talnemex.androidtv.guided.holders.GuidedActionHeaderHolder
import com.talnemex.androidtv.guided.holders.GuidedActionHolder
import com.talnemex.androidtv.guided.holders.GuidedActionInputHolder
import com.talnemex.androidtv.guided.holders.GuidedActionLoadingHolder
import com.talnemex.androidtv.guided.holders.GuidedActionRadioHolder
import com.talnemex.androidtv.guided.holders.GuidedActionRangePickerViewHolder
import com.talnemex.androidtv.guided.holders.GuidedActionSimpleHolder
import com.talnemex.androidtv.guided.holders.GuidedActionTextInputViewHolder
import com.talnemex.androidtv.guided.holders.GuidedActionTimePickerViewHolder
import com.talnemex.androidtv.guided.holders.GuidedActionTwoIconsHolder
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.utils.Log
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.ImageEntity
import com.talnemex.leanback.R
import com.talnemex.kotlin.extensions.view.modify
import com.talnemex.kotlin.extensions.recyclerview.addDecorations
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.kotlin.extensions.view.setPaddings

/**
 * listener and background may be null. Without a listener no transition is postponed or started.
 * Without a BackgroundController the root gets a solid color and background images passed to
 * setContent go nowhere. onAnyActionClick defaults to a no-op.
 */
class GuidedScreenHolder(
    view: View,
    private val listener: GuidedScreenListener? = null,
    private val background: BackgroundController? = null,
    private val onClose: () -> Unit,
    private val onAnyActionClick: () -> Unit = {}
) {
    private val context: Context = view.context
    private val resources: Resources = view.resources
    private val rootView: ConstraintLayout = view.findViewById(R.id.root)
    private val actionsList: ExtendedRecyclerView = rootView.findViewById(R.id.actions)
    private val titleView: TextView = rootView.findViewById(R.id.title)
    private val subtitleView: TextView = rootView.findViewById(R.id.subtitle)
    private val breadcrumbView: TextView = rootView.findViewById(R.id.breadcrumb)
    private val descriptionView: TextView = rootView.findViewById(R.id.description)
    private val imageView: BaseImageView = rootView.findViewById(R.id.image)
    // Fixed image width; setContent derives the image height from it and the spec's aspect ratio.
    private val imageWidth = rootView.resources.getDimensionPixelSize(R.dimen.guided_screen_image_width)
    private val topGuideline = resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline)
    // Full screen height in pixels, used to size the list's bottom padding.
    private val screenHeight = DeviceUtils.getScreenSize(context.applicationContext).y

    // Last ImageSpec bound to imageView. ImageSpec is not a data class, so setContent compares by
    // reference and re-binds any new instance, even one with equal values.
    private var currentImage: ImageSpec? = null
    // Records which title arrangement is applied: false keeps the layout's own constraints, true
    // means the title has been placed below the image.
    private var actionsEmpty = false
    // True while the next non-empty action list should take focus, which holds initially and after
    // an empty list has been set.
    private var hasFocusedActions = true

    // One registration per GuidedAction subtype, mapping the class to a layout and a holder
    // factory. Item, Simple and Label share the simple layout, with Label bound by the loading
    // holder. Empty uses the loading layout with a generic CardViewHolder. Only the Item, Simple,
    // WithIcon and SimpleWithTwoIcons holders receive onAnyActionClick.
    private val adapter = DiffAdapter.create {
        register(
            GuidedAction.Item::class.java, R.layout.item_guided_action_simple, defaultMaxRecycledViews, false,
            { GuidedActionHolder(it, onAnyActionClick) }, null
        )
        register(
            GuidedAction.Simple::class.java, R.layout.item_guided_action_simple, defaultMaxRecycledViews, false,
            { GuidedActionSimpleHolder(it, onAnyActionClick) }, null
        )
        register(
            GuidedAction.Header::class.java, R.layout.item_guided_action_header, defaultMaxRecycledViews, false,
            { GuidedActionHeaderHolder(it) }, null
        )
        register(
            GuidedAction.Description::class.java, R.layout.item_guided_action_description_only, defaultMaxRecycledViews, false,
            { GuidedActionDescriptionHolder(it) }, null
        )
        register(
            GuidedAction.DescriptionWithIconFooter::class.java, R.layout.item_guided_action_description_with_icon_footer,
            defaultMaxRecycledViews, false, { GuidedActionDescriptionWithIconFooterHolder(it) }, null
        )
        register(
            GuidedAction.Radio::class.java, R.layout.item_guided_action_radio, defaultMaxRecycledViews, false,
            { GuidedActionRadioHolder(it) }, null
        )
        register(
            GuidedAction.Label::class.java, R.layout.item_guided_action_simple, defaultMaxRecycledViews, false,
            { GuidedActionLoadingHolder(it) }, null
        )
        register(
            GuidedAction.Empty::class.java, R.layout.item_guided_action_loading, defaultMaxRecycledViews, false,
            { CardViewHolder<GuidedAction.Empty>(it) }, null
        )
        register(
            GuidedAction.TextInput::class.java, R.layout.item_guided_action_input, defaultMaxRecycledViews, false,
            { GuidedActionTextInputViewHolder(it) }, null
        )
        register(
            GuidedAction.WithIcon::class.java, R.layout.item_guided_action_with_icon, defaultMaxRecycledViews, false,
            { GuidedActionInputHolder(it, onAnyActionClick) }, null
        )
        register(
            GuidedAction.SimpleWithTwoIcons::class.java, R.layout.item_guided_action_with_two_icon, defaultMaxRecycledViews, false,
            { GuidedActionTwoIconsHolder(it, onAnyActionClick) }, null
        )
        register(
            GuidedAction.RangeValuePicker::class.java, R.layout.item_guided_action_range_value, defaultMaxRecycledViews, false,
            { GuidedActionRangePickerViewHolder(it) }, null
        )
        register(
            GuidedAction.ColorPicker::class.java, R.layout.item_guided_action_color, defaultMaxRecycledViews, false,
            { GuidedActionColorPickerViewHolder(it) }, null
        )
        register(
            GuidedAction.TimePicker::class.java, R.layout.item_guided_action_time_picker, defaultMaxRecycledViews, false,
            { GuidedActionTimePickerViewHolder(it) }, null
        )
    }

    init {
        // Postponed before anything is bound, so the transition waits for setContent or the image
        // loader to resume it.
        listener?.postponeTransition()
        imageView.setImageLoadingListener(object: BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                listener?.startPostponedTransition()
            }
        })
        actionsList.run {
            layoutManager = LinearLayoutManagerAndroidTv.createWithOffset(this@GuidedScreenHolder.context, topGuideline)
            adapter = this@GuidedScreenHolder.adapter
            addDecorations()
            // The top padding equals the guideline and the bottom padding fills the rest of the
            // screen, so every item, the last included, can be aligned at the guideline. With a
            // 1080 px screen and a 200 px guideline the bottom padding is 880 px.
            setPaddings(top = topGuideline, bottom = screenHeight - topGuideline)
        }
        // With a BackgroundController present the root keeps the layout's background so the
        // controller's image can show.
        if (background == null) applyBackground()
    }

    private fun applyBackground() {
        rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.guided_screen_background))
    }

    // Rebuilds constraints only when the compact flag changes, so repeated setContent calls with
    // the same kind of image leave the layout alone. Starting from false, a compact image moves
    // the title below the image. A later non-compact or null image places it back above the
    // subtitle; null counts as not compact.
    private fun updateTitleConstraints(image: ImageSpec?) {
        val actionsEmpty = image?.compact == true
        if (this.actionsEmpty != actionsEmpty) {
            this.actionsEmpty = actionsEmpty
            if (actionsEmpty) {
                ConstraintSet().apply {
                    modify(rootView) {
                        placeBelow(titleView, imageView)
                    }
                    applyTo(rootView)
                }
            } else {
                ConstraintSet().apply {
                    modify(rootView) {
                        placeAbove(titleView, subtitleView)
                    }
                    applyTo(rootView)
                }
            }
        }
    }

    // Only forwards to the onClose callback; this holder releases nothing itself.
    fun close() = onClose.invoke()

    // Wraps a local drawable in an ImageSpec for setContent. The defaults mean no padding, a
    // square aspect ratio and the non-compact title placement.
    fun createDrawableItem(
        image: Drawable,
        @ColorRes backgroundColor: Int? = null,
        transitionName: String? = null,
        sizeProportionPadding: Float = 0f,
        aspectRatio: Float = 1f,
        compact: Boolean = false
    ) = ImageSpec(ImageSource.Drawable(image), backgroundColor, transitionName, sizeProportionPadding, aspectRatio, compact)

    // Same as createDrawableItem, but for an ImageEntity that setContent hands to
    // BaseImageView.setImageEntity.
    fun createWebItem(
        image: ImageEntity,
        @ColorRes backgroundColor: Int? = null,
        transitionName: String? = null,
        sizeProportionPadding: Float = 0f,
        aspectRatio: Float = 1f,
        compact: Boolean = false
    ) = ImageSpec(ImageSource.Web(image), backgroundColor, transitionName, sizeProportionPadding, aspectRatio, compact)

    // Negative indices are ignored, as is any layout manager that is not
    // LinearLayoutManagerAndroidTv. The focus position is set before focus is requested so the
    // request lands on that row.
    fun scrollToIndex(index: Int) {
        if (index >= 0) {
            Log.debug(this, "scroll to index $index")
            (actionsList.layoutManager as? LinearLayoutManagerAndroidTv)?.apply {
                setFocusPosition(index)
                actionsList.requestFocus()
            }
        }
    }


    fun setActions(actions: List<GuidedAction>, requestFocus: Boolean = true) {
        adapter.setItems(actions)
        // Focus is taken only by the first non-empty list after construction or after an empty
        // list, so refreshing a shown list does not pull focus back. Trace: [a, b] takes focus and
        // clears the flag, [c] does not take it, [] sets the flag again, and then [d] takes focus.
        if (requestFocus && actions.isNotEmpty() && hasFocusedActions) {
            actionsList.requestFocus()
        }
        hasFocusedActions = actions.isEmpty()
    }

    fun setContent(
        title: CharSequence? = null,
        subtitle: CharSequence? = null,
        breadcrumb: CharSequence? = null,
        description: CharSequence? = null,
        image: ImageSpec? = null,
        backgroundImage: ImageEntity? = null
    ) {
        titleView.setTextOrHide(title)
        subtitleView.setTextOrHide(subtitle)
        breadcrumbView.setTextOrHide(breadcrumb)
        // The description uses the secondary color when a title is shown above it and the primary
        // color when the title is hidden.
        val contentColorRes = if (titleView.isVisible)  {
            R.color.leanback_secondary_text_color
        } else R.color.leanback_primary_text_color
        descriptionView.setTextColor(ContextCompat.getColor(context, contentColorRes))
        descriptionView.text = description

        // Runs on every call, so a null backgroundImage is passed on to the controller too.
        background?.setImage(backgroundImage)

        // An unchanged spec reference skips re-binding and leaves the transition untouched.
        if (currentImage != image) {
            currentImage = image
            if (image != null) {
                // Height follows the aspect ratio: a 400 px width with ratio 1.5 gives 266 px
                // after truncation.
                imageView.layoutParams.height = (imageWidth / image.aspectRatio).toInt()
                if (image.backgroundColor != null) {
                    imageView.setBackgroundColor(ContextCompat.getColor(context, image.backgroundColor))
                } else imageView.background = null
                imageView.setSizeProportionPadding(image.sizeProportionPadding)
                imageView.transitionName = image.transitionName
                imageView.setVisible(true)
                // Exhaustive over the sealed ImageSource. GlideImage bypasses setImageEntity and
                // loads the entity's URL through Glide, passing a null URL when the entity is
                // null.
                when (val item = image.image) {
                    is ImageSource.Drawable -> imageView.setImageDrawable(item.drawable)
                    is ImageSource.Web -> imageView.setImageEntity(item.image)
                    is ImageSource.GlideImage -> {
                        Glide.with(imageView).load(item.image?.imageUrl).into(imageView)
                    }
                }
            } else {
                imageView.setVisible(false)
                imageView.setImageEntity(null)
            }
            // A shown image with a transition name starts the postponed transition once it has loaded
            if (imageView.isVisible && !imageView.transitionName.isNullOrBlank()) {
                // The constraints are updated before the early return, because the final call
                // below is skipped on this path.
                updateTitleConstraints(image)
                return
            } else {
                // With no image or no transition name nothing waits for a shared element, so the
                // transition resumes immediately.
                listener?.startPostponedTransition()
            }
        }
        // Reached when the image is unchanged or its transition was started above; each path
        // through setContent updates the constraints once.
        updateTitleConstraints(image)
    }

    // Plain class, so equality is identity (see currentImage). Fields are applied as-is by
    // setContent; compact places the title below the image.
    class ImageSpec(
        val image: ImageSource,
        @ColorRes val backgroundColor: Int?,
        val transitionName: String?,
        val sizeProportionPadding: Float,
        val aspectRatio: Float,
        val compact: Boolean
    )

    // The three image sources setContent can bind, each loaded by a different call.
    sealed class ImageSource {
        data class Drawable(val drawable: android.graphics.drawable.Drawable): ImageSource()
        data class Web(val image: ImageEntity) : ImageSource()
        /**
         * The only variant with a mutable, nullable entity.
         */
        data class GlideImage(var image: ImageEntity? = null) : ImageSource()
    }
}
