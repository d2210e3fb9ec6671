/*
 * Binds the search screen's text field, voice button, optional date-range row and results list,
 * forwarding input to the presenter and drawing the load states it sends back. Keyboard edits
 * reach presenter.search with immediately=false through the text watcher. Text set from code goes
 * through applyQueryText, which raises a flag so the watcher stays quiet, while a voice submit
 * searches with immediately=true. The two date labels are the only store of the range: picks are
 * written into them as formatted text and parsed back whenever a filter or a "More" click needs
 * dates. showState keeps the latest successful results and rebuilds the adapter list behind a
 * fixed header item.
 */
package com.talnemex.androidtv.mvp.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.background.ScreenBackgroundHandlerLayout
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.SegmentViewHolder
import com.talnemex.androidtv.mvp.contracts.SearchPresenter
import com.talnemex.androidtv.mvp.contracts.SearchResults
import com.talnemex.androidtv.mvp.contracts.SearchScreen
import com.talnemex.androidtv.screens.dateFilter.DateFilterFragment
import com.talnemex.androidtv.speech.SpeechRecognitionHelper
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.Day
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.LoadState
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.navigation.Router
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import com.talnemex.kotlin.extensions.view.hideKeyboard
import com.talnemex.kotlin.extensions.view.setPaddings
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.v3.items.EmptyHeaderItem
import com.talnemex.v3.items.HeaderItem
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Navigation from segment "More" clicks goes through router, and the date picker dialog is hosted
 * on fragmentManager.
 */
class SearchScreenView(
        private val activity: Activity,
        private val router: Router,
        private val fragmentManager: FragmentManager
) : MvpView<SearchPresenter>(), SearchScreen {
    override val resources get() = activity.resources

    /**
     * Holds data only from the last Success state; any other state clears it, so the list shrinks
     * to the header item alone.
     */
    private var results: SearchResults? = null
    /**
     * True only while applyQueryText runs setText, because doAfterTextChanged fires inside that
     * call and would otherwise send a search.
     */
    private var isApplyingQuery = false

    private val rootView = activity.findViewById<ScreenBackgroundHandlerLayout>(R.id.root)
    private val offlineLabel = rootView.findViewById<TextView>(R.id.offlineLabel)
    private val loadingIndicator = rootView.findViewById<ProgressBar>(R.id.loadingIndicator)
    private val emptyLabel = rootView.findViewById<TextView>(R.id.emptyLabel)
    private val list = rootView.findViewById<ExtendedRecyclerView>(R.id.list)
    private val queryInput = rootView.findViewById<EditText>(R.id.query)
    private val headerLayout = rootView.findViewById<ConstraintLayout>(R.id.headerLayout)
    private val searchByDateContainer = rootView.findViewById<LinearLayout>(R.id.searchByDateContainer)
    private val fromDateContainer = rootView.findViewById<View>(R.id.fromDate)
    private val toDateContainer = rootView.findViewById<View>(R.id.toDate)
    private val removeFiltersButton = rootView.findViewById<ImageView>(R.id.removeFiltersButton)
    private val fromDate = fromDateContainer.findViewById<TextView>(R.id.date)
    private val toDate = toDateContainer.findViewById<TextView>(R.id.date)
    private val speechRecognitionButton = rootView.findViewById<ImageView>(R.id.speechRecognitionButton)
    /**
     * Decides both whether the date row is shown and which header layout the list uses.
     */
    private val searchByDateEnabled = resources.getBoolean(R.bool.search_by_date_enabled)

    private val adapter = DiffAdapter.create {
        register<SearchResultSegmentItem>(
                R.layout.item_segment,
                creator = { view ->
                    // "More" opens the whole list of the segment's kind for the same query and dates.
                    SegmentViewHolder<SearchResultSegmentItem>(view, router) { segment ->
                        val query = segment.query.orEmpty()
                        // Both bounds are read from the labels at click time; the to-bound is
                        // pushed to the end of its day, and channel results take no dates.
                        val from = parseFromDate()?.time
                        val to = parseToDate()?.time
                        when (segment.type) {
                            SearchResultSegmentItem.Type.CHANNELS -> router.showChannelsSearchResult(query)
                            SearchResultSegmentItem.Type.MOVIES -> router.showMoviesSearchResult(query, from, to)
                            SearchResultSegmentItem.Type.EVENTS -> router.showEventsSearchResult(query, from, to)
                            SearchResultSegmentItem.Type.SERIES -> router.showSeriesSearchResult(query, from, to)
                            SearchResultSegmentItem.Type.AUDIOSHOWS -> router.showAudioShowsSearchResult(query, from, to)
                        }
                    }
                }
        )
        // Header items are bound through their wrapped item, and the header layout variant follows
        // the date-row flag.
        registerGeneric<HeaderItem<*>, EmptyHeaderItem>(
                if (searchByDateEnabled) R.layout.item_grid_empty_header_search else R.layout.item_grid_empty_header,
                { item -> item.item },
                creator = { view ->
                    GenericListViewHolder(view, CardViewHolder<Nothing>(view))
                }
        )
    }

    private val screenHeight = DeviceUtils.getDisplaySize(TvApplication.getInstance()).y

    /**
     * Placed at position 0 of every list, so the scroll listener always has a first item for the
     * header to follow.
     */
    private val loadingItem = HeaderItem(
            item = EmptyHeaderItem,
            isStaticHeader = true
    )

    /**
     * Voice input writes text through applyQueryText, so partial text and the clearing at listen
     * start send no search; only submitQuery searches, and it does so immediately.
     */
    private val speechRecognitionHelper = SpeechRecognitionHelper(
            activity = activity,
            recordingOrb = speechRecognitionButton,
            onQueryChagned = { applyQueryText(it) },
            submitQuery = {
                sendQuery(true)
            },
            onVoiceListeningStarted = {
                queryInput.setHint(R.string.lb_search_bar_hint_speech)
                applyQueryText("")
            },
            onVoiceListeningCompleted = {
                queryInput.setHint(R.string.search)
            },
            activeBackgroundRes = R.drawable.recording_orb_background,
            idleBackgroundRes = R.drawable.orb_background_no_focus
    )


    init {
        // The offset from the top guideline is passed to this layout manager when it is created.
        list.layoutManager = LinearLayoutManagerAndroidTv.createWithOffset(
                list.context,
                resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline)
        )
        list.adapter = adapter
        // Half the screen height of bottom padding gives the last rows room below them.
        list.setPaddings(bottom = screenHeight / 2)
        searchByDateContainer.visibility = if (searchByDateEnabled) View.VISIBLE else View.GONE

        // Only user edits get here with the flag down, and each sends a non-immediate search that
        // the presenter handles.
        queryInput.doAfterTextChanged {
            if (!isApplyingQuery) sendQuery(false)
        }
        queryInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_NULL) {
                presenter?.submitQuery()
                queryInput.hideKeyboard()
                true
            } else {
                false
            }
        }

        fromDateContainer.findViewById<TextView>(R.id.label).setText(resources.getString(R.string.from_colon))
        toDateContainer.findViewById<TextView>(R.id.label).setText(resources.getString(R.string.to_colon))
        fromDateContainer.setOnClickListener {
            val title = resources.getString(R.string.select_search_date_with_format).format(resources.getString(R.string.from))
            showDateFilter(parseFromDate(), title) { newDate ->
                val date = parseToDate()?.takeIf { it.before(newDate) } ?: newDate
                fromDate.text = dateFormat.format(date)
                notifyDateRangeChanged()
            }
        }
        toDateContainer.setOnClickListener {
            val title = resources.getString(R.string.select_search_date_with_format).format(resources.getString(R.string.to))
            showDateFilter(parseToDate(), title) { newDate ->
                val date = parseFromDate()?.takeIf { it.after(newDate) } ?: newDate
                toDate.text = dateFormat.format(date)
                notifyDateRangeChanged()
            }
        }

        // When any header control gains focus, the header is put back in place and the list
        // returns to the top so that control stays visible.
        val focusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                headerLayout.translationY = 0f
                list.scrollToPosition(0)
            }
        }
        queryInput.onFocusChangeListener = focusListener
        fromDateContainer.onFocusChangeListener = focusListener
        removeFiltersButton.onFocusChangeListener = focusListener
        toDateContainer.onFocusChangeListener = focusListener

        removeFiltersButton.setOnClickListener {
            val from = fromDate.text
            val to = toDate.text
            fromDate.text = ""
            toDate.text = ""
            // Both labels are cleared in every case, but the presenter hears of it only when at
            // least one of them had text.
            if (from.isBlank() && to.isBlank()) return@setOnClickListener
            notifyDateRangeChanged()
        }

        /**
         * The header follows the first item while it is laid out; otherwise it is moved
         * out of sight and its children can't take focus.
         */
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstChild = list.getChildAt(0)
                // The header tracks the top of item 0 only while that item is attached; once it
                // scrolls out, the header is lifted by its own height.
                if (firstChild != null && list.layoutManager?.getPosition(firstChild) == 0) {
                    headerLayout.translationY = firstChild.top.toFloat()
                    headerLayout.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                } else {
                    headerLayout.translationY = -headerLayout.height.toFloat()
                    headerLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            }
        })
    }

    override fun setQuery(query: String, noSearch: Boolean) {
        // A blank query leaves the field's text as it is and only moves focus.
        if (query.isBlank()) {
            focusSearchInput()
        } else if (noSearch) {
            queryInput.setText(query)
            queryInput.setSelection(query.length)
        } else {
            applyQueryText(query)
        }
    }

    override fun onStart() {
        super.onStart()
        speechRecognitionHelper.onStart()
    }

    /**
     * Releases the speech helper that onStart starts.
     */
    override fun onStop() {
        super.onStop()
        speechRecognitionHelper.release()
    }

    override fun showState(state: LoadState<SearchResults>) {
        results = (state as? LoadState.Success)?.data
        loadingIndicator.visible = state is LoadState.Loading
        offlineLabel.visible = state is LoadState.Offline
        // The empty label needs a successful result with no items and a non-blank query, so a
        // blank query with no results shows nothing.
        emptyLabel.visible = results?.items?.isEmpty() == true && results?.query?.isNotBlank() == true
        updateItems()
    }

    /**
     * Despite the name, this cancels a voice session that is listening and returns the helper's
     * result.
     */
    fun isVoiceSearchActive(): Boolean {
        return speechRecognitionHelper.cancelIfListening()
    }

    fun startVoiceSearch() {
        focusSearchInput()
        speechRecognitionHelper.startListening()
    }

    fun onPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        speechRecognitionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun updateItems() {
        // The header item always comes first, followed by the current results or nothing.
        adapter.setItems(listOf(loadingItem) + results?.items.orEmpty())
    }

    private fun focusSearchInput() {
        // The voice button gets focus when it is visible, otherwise the text field does.
        if (speechRecognitionButton.visible) {
            speechRecognitionButton.requestFocus()
        } else {
            queryInput.requestFocus()
        }
    }

    /**
     * The from-bound is the parsed day as it stands: midnight at the start of that day in the
     * default time zone.
     */
    private fun parseFromDate(): Date? = fromDate.text?.let { parseDate(it) }

    /**
     * The to-bound is moved to the end of its day, unlike the from-bound.
     */
    private fun parseToDate(): Date? = toDate.text?.let { parseDate(it)?.let { date -> Day.fromTime(date).endAt } }

    /**
     * A blank label means no bound. Labels are only written with dateFormat, so their text parses
     * back with the same pattern.
     */
    private fun parseDate(sequence: CharSequence): Date? = if (sequence.isNotBlank()) {
        dateFormat.parse(sequence.toString())
    } else null

    private fun applyQueryText(text: String) {
        // The flag wraps only the synchronous setText call, so only edits made inside it are
        // silenced.
        isApplyingQuery = true
        queryInput.setText(text)
        isApplyingQuery = false
    }

    private fun sendQuery(immediately: Boolean) {
        // A null Editable becomes an empty query instead of skipping the call.
        presenter?.search(queryInput.text?.toString().orEmpty(), immediately)
    }

    private fun notifyDateRangeChanged() {
        // Sends the presenter both bounds together, with null for either label that is blank.
        presenter?.filterByDate(parseFromDate(), parseToDate())
    }

    /**
     * Detaches the callback of any dialog still registered under the tag, so a stale dialog can't
     * write to a label. The new dialog gets the current bound in millis, or null.
     */
    private fun showDateFilter(date: Date?, message: String, onSelected: (Date) -> Unit) {
        (fragmentManager.findFragmentByTag("DateFilterFragment") as DateFilterFragment?)
                ?.setOnDateSelected(null)

        DateFilterFragment().apply {
            setOnDateSelected(onSelected)
            setArguments(bundleOf(
                    "message" to message,
                    "value" to date?.time
            ))
        }
                .show(fragmentManager, "DateFilterFragment")
    }

    companion object {
        /**
         * One shared pattern is used for both writing and parsing the labels; month names follow
         * the default locale.
         */
        val dateFormat = SimpleDateFormat("d MMMM yyyy")
    }
}
