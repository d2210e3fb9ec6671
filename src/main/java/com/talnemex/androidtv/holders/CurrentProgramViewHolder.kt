/*
 * Binds a program item into a card that shows a live label, a title made from the start time and
 * name, an HTML-formatted description and a timeline progress bar. bind stores the item id, which
 * the click listener later uses to open the content through the router. When the item has no
 * event, the texts are cleared and the bar is hidden.
 */
package com.talnemex.androidtv.holders

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R
import com.talnemex.utils.Log
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ProgramItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.TimelineProgressBar
import com.talnemex.utils.TextFormatter
import java.text.SimpleDateFormat

class CurrentProgramViewHolder(
    private val itemView: View,
    private val router: Router
) : DiffViewHolder<ProgramItem>(itemView) {
    /**
     * 24-hour pattern in the default locale and time zone, so a 21:05 start prints as "21:05".
     */
    private val timeFormat = SimpleDateFormat("HH:mm")

    private val liveLabel: AppCompatTextView =
        itemView.findViewById<AppCompatTextView>(R.id.live_label)
    private val titleView: AppCompatTextView =
        itemView.findViewById<AppCompatTextView>(R.id.title)
    private val descriptionView: AppCompatTextView =
        itemView.findViewById<AppCompatTextView>(R.id.description)
    private val progressBar: TimelineProgressBar =
        itemView.findViewById<TimelineProgressBar>(R.id.progress)
    /**
     * Null until the first bind, and a click before then does nothing. The id is stored even when
     * eventItem is null, so the card stays clickable.
     */
    private var currentProgramId: String? = null

    override fun bind(item: ProgramItem) {
        Log.v(this) { "bind item.eventItem ${item.eventItem}" }
        currentProgramId = item.id
        liveLabel.text = item.liveLabel
        item.eventItem?.let {
            titleView.text = String.format(
                resources.getString(R.string.current_program_date_and_time),
                timeFormat.format(it.startAt),
                it.name
            )
            descriptionView.text = TextFormatter.format(it.descriptionHtml)
            progressBar.visibility = View.VISIBLE
            // Passes epoch milliseconds. A missing start or end passes null to setRange.
            progressBar.setRange(it.startAt?.time, it.endAt?.time)
        } ?: run {
            titleView.text = ""
            descriptionView.text = ""
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            progressBar.visibility = View.INVISIBLE
        }
    }

    init {
        CardFocusHelper(itemView, 1.03f, animateScale = true)
        itemView.setOnClickListener {
            currentProgramId?.also {
                router.openContent(ContentIdentity.of(it))
            }
        }
        // A TextView only runs marquee scrolling while it is selected, so this lets a long title
        // scroll if its layout enables marquee.
        titleView.isSelected = true
    }
}
