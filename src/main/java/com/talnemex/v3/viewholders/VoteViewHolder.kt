/*
 * Shows a three-step rating prompt in a list row. Each bind stores the item's VoteOfferState and
 * sets the message and both button labels for that state. The two buttons hand that stored state
 * to the callbacks passed in, so the caller decides what a yes or no means at each step.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.VoteOfferItem
import com.talnemex.v3.items.VoteOfferState

class VoteViewHolder(
        itemView: View,
        private val positiveClick: (state: VoteOfferState) -> Unit,
        private val negativeClick: (state: VoteOfferState) -> Unit
) : TypedViewHolder<VoteOfferItem>(itemView) {
    private val message: TextView = itemView.findViewById(R.id.message)
    private val negative: Button = itemView.findViewById(R.id.negative)
    private val positive: Button = itemView.findViewById(R.id.positive)

    /**
     * Holds the state of the last bound item and stays at STATE_INIT until bind first runs.
     */
    private var state: VoteOfferState = VoteOfferState.STATE_INIT

    init {
        // The listeners are set once per holder but read state at click time, so a recycled holder
        // reports the state of the item it shows now.
        negative.setOnClickListener { negativeClick.invoke(state) }
        positive.setOnClickListener { positiveClick.invoke(state) }
    }

    override fun bind(item: VoteOfferItem) {
        state = item.state
        when (state) {
            VoteOfferState.STATE_INIT -> {
                message.setText(R.string.do_you_like_app_question)
                positive.setText(R.string.yes)
                negative.setText(R.string.no)
            }
            VoteOfferState.STATE_VOTE -> {
                message.setText(R.string.rate_us_on_google_play)
                positive.setText(R.string.rate_now)
                negative.setText(R.string.later)
            }
            VoteOfferState.STATE_FEEDBACK -> {
                message.setText(R.string.tell_us_what_you_dont_like)
                positive.setText(R.string.send_feedback)
                negative.setText(R.string.later)
            }
        }
    }
}
