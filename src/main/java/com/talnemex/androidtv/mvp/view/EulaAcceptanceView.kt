/*
 * Presents a EULA sentence on a guided screen: its text becomes the description, and each of its
 * links becomes an action that opens the link's URL in a web page titled with the link's label. An
 * accept action, always last, tells the presenter and then closes the screen.
 */
package com.talnemex.androidtv.mvp.view

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.leanback.R
import com.talnemex.leanback.contract.EulaAcceptanceCallbacks
import com.talnemex.leanback.contract.EulaView
import com.talnemex.leanback.utils.web.WebPageOpener
import com.talnemex.mvp.MvpView
import com.talnemex.utils.AuthConfigModel

class EulaAcceptanceView(private val screenHolder: GuidedScreenHolder) :
    MvpView<EulaAcceptanceCallbacks>(),
    EulaView {

    /**
     * Built once and reused on every call to showEulaSentence. The screen closes even when no
     * presenter is attached, because the presenter call is null-safe.
     */
    private val acceptAction = GuidedAction.Simple(
        title = resources.getString(R.string.accept),
        onClick = {
            presenter?.onAccept()
            screenHolder.close()
        }
    )

    override fun showEulaSentence(sentence: AuthConfigModel) {
        val linkActions = sentence.sentenceLinks.map { item ->
            val title = item.titleRes.let { resources.getString(it).capitalize() }
            GuidedAction.Simple(
                title = title,
                onClick = { openLink(title, item.url) }
            )
        }
        screenHolder.setActions(linkActions.plus(acceptAction))
        // toString keeps only the plain text of the spanned sentence, and a null result leaves the
        // description null.
        screenHolder.setContent(description = sentence.toSpanned(context)?.toString())
    }

    private fun openLink(title: String, url: String) = WebPageOpener.open(context, title, url)
}
