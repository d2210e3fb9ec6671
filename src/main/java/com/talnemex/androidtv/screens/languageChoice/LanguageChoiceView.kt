/*
 * Turns language code strings into guided actions titled in each language's own name, and sends
 * the chosen code back to the presenter. It also shows a short toast saying the app will restart.
 */
package com.talnemex.androidtv.screens.languageChoice

import android.widget.Toast
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import java.util.Locale

class LanguageChoiceView(private val holder: GuidedScreenHolder) : MvpView<LanguageChoicePresenterContract>(), LanguageChoiceContract {

    private fun createActions(codes: List<String>): List<GuidedAction.Simple> {
        return codes.mapNotNull { createAction(Locale(it)) }
    }

    private fun createAction(locale: Locale): GuidedAction.Simple? {
        // Names the language in its own tongue, so "fr" gives "français", which becomes
        // "Français". A code whose display name is empty gets no action.
        return locale.getDisplayLanguage(locale).takeIf { !it.isNullOrEmpty() }?.let { displayName ->
            val formatted = displayName.substring(0, 1).toUpperCase() + displayName.substring(1)
            // Passes locale.language to the presenter rather than the input string.
            GuidedAction.Simple(title = formatted, onClick = { presenter?.onLanguageSelected(locale.language) })
        }
    }

    override fun showAppRestarting() {
        Toast.makeText(context, R.string.app_will_be_restarted, Toast.LENGTH_SHORT).show()
    }

    override fun showLanguages(selectedIndex: Int, languages: List<String>) {
        holder.setContent(title = context.getString(R.string.choose_language))
        holder.setActions(createActions(languages))
        // Runs after setActions so that the index points into the newly set list.
        holder.scrollToIndex(selectedIndex)
    }
}
