/*
 * Lets the user pick genre, country and language filters on one screen and hands the choice back
 * to the caller. Callers build the launch intent with newIntent, can add a shared-title transition
 * with makeSceneTransitionBundle, and read the answer with getResults. onCreate lays out three
 * equal-width columns, each run by a FiltersListHolder that reports scroll changes back so the
 * title can hide. Pressing back packs the current selections into a ContentFilters result before
 * the screen closes.
 */
package com.talnemex.androidtv.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentActivity

import com.talnemex.androidtv.holders.FiltersListHolder
import com.talnemex.androidtv.mainscreen.helpers.OffscreenDisappearBehavior
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.items.ContentFilters

import com.talnemex.kotlin.extensions.view.setTransitionNameCompat

class EditFiltersActivity : FragmentActivity() {
    /**
     * These holders are lateinit and set only in onCreate, and both onBackPressed and
     * updateTitleVisibility read them, so both need onCreate to have run.
     */
    private lateinit var genresHolder: FiltersListHolder
    private lateinit var countriesHolder: FiltersListHolder
    private lateinit var languagesHolder: FiltersListHolder

    private lateinit var titleVisibilityHelper: OffscreenDisappearBehavior

    companion object {
        /**
         * The "filters" and "title" extra keys must match the keys onCreate reads.
         */
        fun newIntent(context: Context, filters: Filter.State, title: String) = Intent(context, EditFiltersActivity::class.java)
                .putExtra("filters", filters)
                .putExtra("title", title)

        /**
         * Returns null when titleView is null, so the caller starts the screen without a
         * shared-element animation. The name "title" matches the transition name onCreate gives
         * the title view.
         */
        fun makeSceneTransitionBundle(activity: Activity, titleView: View?) = titleView?.let {
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity, it, "title").toBundle()
        }

        /**
         * The safe cast yields null when the result intent has no "results" extra or holds
         * something other than a ContentFilters.
         */
        fun getResults(intent: Intent) = intent.getSerializableExtra("results") as? ContentFilters

    }

    // The title stays visible only while every filter list is scrolled to its top
    private fun updateTitleVisibility() = (genresHolder.isScrolledToTop
            && countriesHolder.isScrolledToTop
            && languagesHolder.isScrolledToTop).let(titleVisibilityHelper::setVisible)

    override fun onBackPressed() {
        // Null ids are dropped and duplicates collapse into sets. The sets go to ContentFilters in
        // the order languages, countries, genres.
        val intent = Intent().putExtra("results",
                ContentFilters(
                        languagesHolder.selectedIds.filterNotNull().toSet(),
                        countriesHolder.selectedIds.filterNotNull().toSet(),
                        genresHolder.selectedIds.filterNotNull().toSet()))
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_filters)

        var titleView = findViewById<TextView>(R.id.titleView)
        titleView.setTransitionNameCompat("title")
        titleView.text = intent.getStringExtra("title")

        // This hard cast expects the extras that newIntent writes and throws if "filters" is
        // missing.
        val filters = intent.getSerializableExtra("filters") as Filter.State

        val filterViews = listOf(
                findViewById<ExtendedRecyclerView>(R.id.genres),
                findViewById(R.id.countries),
                findViewById(R.id.languages))

        // Split the screen width left inside the root paddings evenly between the filter columns
        val displayWidth = DeviceUtils.getDisplaySize(TvApplication.instance).x
        var paddingHorizontal = findViewById<ConstraintLayout>(R.id.root).run {
            paddingLeft + paddingRight
        }
        // Integer division drops any remainder. For example, a 1920-pixel display with 48-pixel
        // left and right paddings gives (1920 - 96) / 3 = 608 pixels per column.
        val width = (displayWidth - paddingHorizontal) / filterViews.size

        filterViews.forEach {
            it.layoutParams.width = width
        }

        titleVisibilityHelper = OffscreenDisappearBehavior(findViewById(R.id.titleView), false)

        genresHolder = FiltersListHolder(
                recyclerView = findViewById(R.id.genres),
                title = getString(R.string.genres),
                items = filters.options.genres,
                initSelectedIds = filters.selected.genreIds,
                multiSelect = false,
                showHeader = true,
                onScrolledToTopChanged = ::updateTitleVisibility)

        countriesHolder = FiltersListHolder(
                recyclerView = findViewById(R.id.countries),
                title = getString(R.string.countries),
                items = filters.options.countries,
                initSelectedIds = filters.selected.countryIds,
                multiSelect = false,
                showHeader = true,
                onScrolledToTopChanged = ::updateTitleVisibility)

        languagesHolder = FiltersListHolder(
                recyclerView = findViewById(R.id.languages),
                title = getString(R.string.languages),
                items = filters.options.languages,
                initSelectedIds = filters.selected.languageIds,
                multiSelect = false,
                showHeader = true,
                onScrolledToTopChanged = ::updateTitleVisibility)
    }
}
