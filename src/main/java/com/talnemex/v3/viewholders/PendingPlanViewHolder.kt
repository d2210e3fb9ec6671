/*
 * Shows the name of the plan wrapped in a pending payment entry in a single text view, with no
 * click handling.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PendingPaymentPlan

class PendingPlanViewHolder(itemView: View) : TypedViewHolder<PendingPaymentPlan>(itemView) {

    private val name: TextView = itemView.findViewById(R.id.name)

    override fun bind(item: PendingPaymentPlan) {
        name.text = item.plan.name
    }
}
