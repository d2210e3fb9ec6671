/*
 * Base view for guided-step screens that takes its context and resources from the screen's
 * activity and builds the GuidedAction rows its subclasses show. Item actions carry their payload
 * as a Serializable "item" extra on the action's intent, and getItemExtra reads it back. Clicks
 * are handed to GuidedActionHandler together with the activity. Builder helpers cover plain item
 * rows, progress rows, text rows and coloured non-focusable rows.
 */
package com.talnemex.leanback.views

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.StringRes
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedProgressAction
import com.talnemex.leanback.R
import com.talnemex.leanback.utils.guided.GuidedActionHandler
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.utils.guided.GuidedView
import com.talnemex.mvp.MvpView
import java.io.Serializable

open class GuidedMvpView<out Presenter> constructor(val screen: GuidedScreen) : MvpView<Presenter>(), GuidedView {
    override val context: Context
        get() = screen.activity

    override val resources: Resources
        get() = context.resources

    override fun onActionClick(action: GuidedAction) {
        GuidedActionHandler.handleClick(screen.activity, action)
    }

    override fun onActionFocus(action: GuidedAction?) {}

    /**
     * Returns null when the action has no intent or the intent holds no "item" extra. The key must
     * match the one fillItemAction writes.
     */
    protected fun GuidedAction.getItemExtra(): Any? = intent?.getSerializableExtra("item")

    protected fun <T : GuidedAction.BuilderBase<*>> fillItemAction(builder: T, title: String?, description: CharSequence?, item: Serializable) {
        // A null title or description leaves the builder's value as it was rather than clearing
        // it.
        title?.let { builder.title(it) }
        description?.let { builder.description(it) }
        builder.intent(Intent().apply { putExtra("item", item) })
    }

    /**
     * The caller's alsoApply block runs after the fields are filled, so it can override the title,
     * description or intent. isProgress only picks the builder class.
     */
    protected open fun createItemAction(
            item: Serializable,
            title: String?,
            description: CharSequence? = null,
            isProgress: Boolean = false,
            alsoApply: GuidedAction.BuilderBase<*>.() -> Unit = { }
    ): GuidedAction =
            if (isProgress)
                GuidedProgressAction.Builder(context)
                        .also {
                            fillItemAction(it, title, description, item)
                            it.alsoApply()
                        }.build()
            else
                GuidedAction.Builder(context)
                        .also {
                            fillItemAction(it, title, description, item)
                            it.alsoApply()
                        }.build()

    protected fun createProgressAction(): GuidedProgressAction = GuidedProgressAction.Builder(screen.activity)
            .also {
                // Not focusable, so the selector cannot land on a loading row.
                it.focusable(false)
            }.build()

    protected fun createTextAction(
            textRes: Int,
            enabled: Boolean = true,
            apply: GuidedAction.Builder.() -> Unit = {}
    ): GuidedAction =
            GuidedAction.Builder(context)
                    .also {
                        it.title(textRes)
                        it.enabled(enabled)
                        // A disabled row is also made unfocusable. apply runs last and may change
                        // either setting.
                        it.focusable(enabled)
                        it.apply()
                    }
                    .build()

    protected fun createSecondaryTextAction(textRes: Int): GuidedAction = GuidedAction.Builder(context)
            .also {
                it.title(buildColoredText(textRes, R.color.secondary_text_color))
                it.focusable(false)
            }
            .build()

    /**
     * The span covers the whole string, e.g. a 7-character text is coloured from index 0 to 7. The
     * ends are exclusive, so text appended later stays uncoloured.
     */
    protected fun buildColoredText(@StringRes textRes: Int, @androidx.annotation.ColorRes colorRes: Int): CharSequence {
        val text = context.getString(textRes)
        return SpannableStringBuilder(text).apply {
            setSpan(
                    ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, colorRes)),
                    0,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
