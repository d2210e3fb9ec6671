/*
 * Shows one FAQ answer on a TV screen: it reads the QuestionItem passed in the launching intent
 * and builds a breadcrumb from the platform titles and the section title. It then fills the
 * question and answer views, making links in the answer clickable.
 */
package com.talnemex.androidtv.screens.faq.answer

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.talnemex.utils.TextFormatter
import com.talnemex.androidtv.core.AndroidTvActivity
import com.talnemex.leanback.R
import com.talnemex.v3.items.FaqSection
import com.talnemex.v3.items.QuestionItem

class AnswerActivity : AndroidTvActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_answer)

        // The cast to a non-null type throws if the intent has no "item" extra, so any caller must
        // pass a QuestionItem under that key.
        val item = intent.getSerializableExtra("item") as QuestionItem

        // With the default ", " separator, two platforms give "A, B > Section", and a null list
        // gives just "Section".
        val platforms = item.platforms?.joinToString {
            resources.getString(it.titleRes)
        }
        val section = resources.getString(FaqSection.fromName(item.section).titleRes)
        findViewById<TextView>(R.id.path).text = if (platforms != null) "$platforms > $section" else section
        findViewById<TextView>(R.id.question).text = TextFormatter.format(item.question)
        findViewById<TextView>(R.id.answer).run {
            text = TextFormatter.format(item.answer)
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
