package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.holders.FiltersListHolder
import com.talnemex.androidtv.mainscreen.helpers.OffscreenDisappearBehavior
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.app.TvApplication
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.leanback.R
import com.talnemex.leanback.utils.DelayedTransition
import com.talnemex.leanback.utils.SharedElementCallback
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.v3.items.FilterOptionItem
import com.talnemex.utils.ViewUtils

/**
 * Lets the user pick options of one filter group. It is opened via createIntent and returns the
 * choice on back; the caller reads it with extractResult.
 */
class EditContentFiltersActivity : FragmentActivity() {
    private lateinit var titleVisibilityHelper: OffscreenDisappearBehavior
    private lateinit var filtersHolder: FiltersListHolder

    private lateinit var optionsGroup: CollectionFilter.OptionsGroup

    /**
     * The title stays visible only while the list is scrolled to the top.
     */
    private fun updateTitleVisibility() {
        titleVisibilityHelper.setVisible(filtersHolder.isScrolledToTop)
    }

    /**
     * Ids with no matching option in the group are dropped. The group itself is echoed back so the
     * caller knows which filter changed.
     */
    override fun onBackPressed() {
        val selectedIds = filtersHolder.selectedIds
        val selectedOptions = hashSetOf<FilterOption>()
        selectedIds.forEach { id ->
            optionsGroup.options.firstOrNull { it.id == id }?.let { selectedOptions.add(it) }
        }
        setResult(
            RESULT_OK,
            Intent().apply {
                putExtra(EXTRA_FILTER, optionsGroup)
                putExtra(EXTRA_RESULT, selectedOptions)
            }
        )
        // The result must be set before this call, because super finishes the activity and a later
        // result would not be delivered.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_content_filters)

        // The title is the shared element named "title"
        val titleView = findViewById<TextView>(R.id.titleView).apply {
            ViewUtils.setTransitionName(this, "title")
        }
        // Only entering animates the title. No shared-element transition is used when this screen
        // launches another.
        window.sharedElementEnterTransition = createSharedElementTransition(this, titleView)
        window.sharedElementExitTransition = null
        setEnterSharedElementCallback(SharedElementCallback(this, R.dimen.text_small, R.dimen.text_large))

        // Throws if the extra is missing or of another type. Always start this screen through
        // createIntent.
        optionsGroup = intent.getSerializableExtra(EXTRA_FILTER) as CollectionFilter.OptionsGroup
        findViewById<TextView>(R.id.titleView).text = optionsGroup.name

        val displaySize = DeviceUtils.getDisplaySize(TvApplication.getInstance())
        // The list width is the screen width minus the root's horizontal padding, e.g. 1920 − 48 −
        // 48 = 1824 px.
        val rootWidth =
            displaySize.x - findViewById<FrameLayout>(R.id.root).paddingLeft - findViewById<FrameLayout>(R.id.root).paddingRight
        findViewById<ExtendedRecyclerView>(R.id.filters).layoutParams.width = rootWidth

        titleVisibilityHelper = OffscreenDisappearBehavior(findViewById<TextView>(R.id.titleView), false)

        // The group's current selection is preset by id. The list starts collapsed, and every
        // scroll re-evaluates the title visibility.
        filtersHolder = with(optionsGroup) {
            FiltersListHolder(
                recyclerView = findViewById(R.id.filters),
                title = name.orEmpty(),
                items = ArrayList(options.map { FilterOptionItem.fromDto(it) }),
                initSelectedIds = HashSet<String>().apply { selectedIds.forEach { add(it) } },
                multiSelect = true,
                showHeader = false,
                onScrolledToTopChanged = { updateTitleVisibility() }
            )
        }
    }

    companion object HELPER {
        private const val EXTRA_FILTER = "filters"
        private const val EXTRA_RESULT = "results"
        private const val EXTRA_TITLE = "title"

        fun createIntent(context: Context, filter: CollectionFilter.OptionsGroup, title: String) =
            Intent(context, EditContentFiltersActivity::class.java).apply {
                putExtra(EXTRA_FILTER, filter)
                putExtra(EXTRA_TITLE, title)
            }

        /**
         * Expects the result intent built in onBackPressed. The casts throw if either extra is
         * absent.
         */
        fun extractResult(intent: Intent) = Pair(
            intent.getSerializableExtra(EXTRA_FILTER) as CollectionFilter.OptionsGroup,
            intent.getSerializableExtra(EXTRA_RESULT) as HashSet<FilterOption>
        )

        /**
         * Both transitions run together on the title, matched by view and by id. The set's 300 ms
         * duration applies to each child, so the delayed one runs from 100 to 400 ms.
         */
        fun createSharedElementTransition(context: Context, titleView: View): Transition =
            TransitionSet().apply {
                ordering = TransitionSet.ORDERING_TOGETHER

                addTransition(ChangeBounds().apply {
                    addTarget(titleView)
                    addTarget(R.id.titleView)
                    interpolator = AccelerateInterpolator()
                })
                addTransition(DelayedTransition().apply {
                    addTarget(titleView)
                    addTarget(R.id.titleView)
                    startDelay = 100
                    interpolator = AccelerateInterpolator()
                })

                duration = 300L
            }

        /**
         * Returns null without a title view, so the activity then starts without a scene
         * transition. The "title" name must match the one set in onCreate.
         */
        fun createSharedElementOptions(activity: Activity, titleView: View?): Bundle? =
            titleView?.let {
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, it, "title").toBundle()
            }
    }
}
