/*
 * Renders a match card with kickoff day and time, both competitors' flags, names and scores, the
 * stage and the venue. It also shows an event-type icon that acts as the reminder button for
 * future events. The reminder listener is built once and reads the holder's current item when
 * tapped, so it follows whichever item was bound last. Missing competitor data gives null or empty
 * text rather than leaving stale values behind.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.app.TvApplication
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.widgets.BaseImageView

class MatchInfoViewHolder(
    itemView: View,
    onReminderClick: (ProgramEventInfoItem) -> Unit,
    onItemClick: ((MatchInfoItem) -> Unit)? = null
) : TypedViewHolder<MatchInfoItem>(itemView, onItemClick) {

    companion object {
        /**
         * Built once for all holders from the application context, so it uses the 12- or 24-hour
         * setting read when the class is first used.
         */
        private val dateFormat = DateFormat.getTimeFormat(TvApplication.getInstance())
    }

    private val date: TextView = itemView.findViewById(R.id.date)
    private val firstScore: TextView = itemView.findViewById(R.id.scoreFirst)
    private val secondScore: TextView = itemView.findViewById(R.id.scoreSecond)
    private val stadium: TextView = itemView.findViewById(R.id.stadium)
    private val stage: TextView = itemView.findViewById(R.id.stage)
    private val firstFlag: BaseImageView = itemView.findViewById(R.id.firstFlag)
    private val secondFlag: BaseImageView = itemView.findViewById(R.id.secondFlag)
    private val firstTitle: TextView = itemView.findViewById(R.id.firstTitle)
    private val secondTitle: TextView = itemView.findViewById(R.id.secondTitle)
    private val eventTypeIcon: ImageView = itemView.findViewById(R.id.eventTypeIcon)

    /**
     * Created once per holder; a tap does nothing when no item or event is present.
     */
    private val reminderClickListener = View.OnClickListener {
        item?.event?.let { event -> onReminderClick(event) }
    }

    override fun bind(item: MatchInfoItem) {
        val day = UiDateHelper.getDayOfMonth(item.startAt)
        val time = dateFormat.format(item.startAt)
        date.text = resources.getString(R.string.match_date_and_time, day, time)
        firstFlag.setImageEntity(item.firstCompetitor?.flag)
        secondFlag.setImageEntity(item.secondCompetitor?.flag)
        firstTitle.text = item.firstCompetitor?.name
        secondTitle.text = item.secondCompetitor?.name
        stage.text = item.stageLabel
        // A null score shows an empty string; a score of 2 shows "2".
        firstScore.text = item.firstCompetitor?.score?.toString() ?: ""
        secondScore.text = item.secondCompetitor?.score?.toString() ?: ""
        // A blank stadium shows the city alone, and a blank city shows the stadium alone. When
        // both are present they are combined into one string. When both are blank, the blank city
        // is shown.
        stadium.text = when {
            item.stadiumName.isBlank() -> item.cityName
            item.cityName.isBlank() -> item.stadiumName
            else -> resources.getString(R.string.stadium_and_city, item.stadiumName, item.cityName)
        }

        val drawable = when (item.event?.type) {
            EventType.FUTURE -> R.drawable.ic_reminder_off
            EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder_on
            EventType.CATCHUP -> R.drawable.ic_catchup
            else -> null
        }
        // The image is set only when a drawable exists; otherwise the view is hidden below, so an
        // older image is never visible.
        drawable?.let { eventTypeIcon.setImageResource(it) }
        // The `== true` comparison treats a null event as not in the future. The listener is
        // cleared in the else branch so a recycled row does not keep a reminder action.
        if (item.event?.isFuture == true) {
            eventTypeIcon.setOnClickListener(reminderClickListener)
        } else {
            eventTypeIcon.setOnClickListener(null)
        }
        eventTypeIcon.setVisible(drawable != null)
    }
}
