package com.talnemex.androidtv.mvp.view

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.talnemex.androidtv.activity.EditFiltersActivity
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.items.ContentFilters

/**
 * The filters of a TV list page. The page's title opens [EditFiltersActivity] with the current
 * state; what the user picks there goes to the presenter. [onSubtitleChanged] gets the names of
 * the chosen options ("Drama, English"), or null when none is chosen.
 */
class FilterHelper(
    private val fragment: Fragment,
    private val title: String,
    private val onSubtitleChanged: (String?) -> Unit
) : MvpView<Filter.Presenter>(), Filter.View {
    private var state: Filter.State? = null
    private var titleView: View? = null

    /** A choice that came back while no presenter was attached; handed over on attach. */
    private var pendingResult: ContentFilters? = null

    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        result.data?.let { EditFiltersActivity.getResults(it) }?.let { filters ->
            presenter?.onFiltersSelected(filters) ?: run { pendingResult = filters }
        }
    }

    override fun onPresenterAttached() {
        pendingResult?.let { filters ->
            pendingResult = null
            presenter?.onFiltersSelected(filters)
        }
    }

    override fun showState(state: Filter.State) {
        this.state = state
        val options = state.options
        val selected = state.selected
        val names = options.genres.filter { it.id in selected.genreIds } +
                options.countries.filter { it.id in selected.countryIds } +
                options.languages.filter { it.id in selected.languageIds }
        onSubtitleChanged(names.mapNotNull { it.name }.joinToString(", ").takeIf { it.isNotEmpty() })
        updateTitleView()
    }

    /** The view the user clicks to edit the filters; null while the page has no title on screen. */
    fun setTitleView(view: View?) {
        if (titleView !== view) titleView?.setOnClickListener(null)
        titleView = view
        updateTitleView()
    }

    /** The menu orb's press: opens the filters as the title's click does, nothing while the title has no options. */
    fun openFromOrb() {
        titleView?.performClick()
    }

    /** The title opens the filters only once there are options to choose from. */
    private fun updateTitleView() {
        val view = titleView ?: return
        val current = state?.takeIf { !it.options.isEmpty }
        view.isFocusable = current != null
        view.setOnClickListener(if (current != null) View.OnClickListener { openFilters(current, view) } else null)
    }

    private fun openFilters(state: Filter.State, view: View) {
        val activity = fragment.activity ?: return
        val intent: Intent = EditFiltersActivity.newIntent(activity, state, title)
        EditFiltersActivity.makeSceneTransitionBundle(activity, view)?.let {
            intent.putExtra(ActivityResultContracts.StartActivityForResult.EXTRA_ACTIVITY_OPTIONS_BUNDLE, it)
        }
        launcher.launch(intent)
    }
}
