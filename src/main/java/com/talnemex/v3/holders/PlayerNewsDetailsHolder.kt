/*
 * Fills a news view with its title, publication date and linkified body each time renderContent is
 * called. A null content or a missing field passes null on to the matching view.
 */
package com.talnemex.v3.holders

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.talnemex.kotlin.extensions.core.toLinkifiedSpannableString
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.contracts.PlayerScreen.Content
import com.talnemex.v3.items.ProductItem
import java.util.Date

class PlayerNewsDetailsHolder(rootView: View) {
    private val title: TextView = rootView.findViewById(R.id.title)
    private val date: TextView = rootView.findViewById(R.id.date)
    private val body: TextView = rootView.findViewById(R.id.body)

    init {
        // Lets links in the linkified body respond to taps; without a movement method the link
        // spans are drawn but not clickable.
        body.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Joins the day part and the time with a comma. R.string.today is passed to the day formatter.
     */
    private fun makeDateLabel(dateTime: Date, context: Context) =
            UiDateHelper.getFormattedDay(dateTime, context, R.string.today) + ", " +
                    UiDateHelper.getFormattedTime(dateTime, context)

    fun renderContent(content: Content.News?, products: List<ProductItem>) {
        val news = content?.item
        body.text = news?.bodyHtml?.toLinkifiedSpannableString()
        date.setTextOrHide(news?.publishedAt?.let { makeDateLabel(it, date.context) })
        title.setTextOrHide(news?.title)
    }
}
