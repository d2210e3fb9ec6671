/*
 * Wires up the language choice screen: the guided-screen base asks for a view bound to its holder
 * and for a fresh presenter, and neither needs other dependencies.
 */
package com.talnemex.androidtv.screens.languageChoice

import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder

class LanguageChoiceActivity : GuidedScreenActivity<LanguageChoicePresenter, LanguageChoiceView>() {
    override fun createView(holder: GuidedScreenHolder): LanguageChoiceView {
        return LanguageChoiceView(holder)
    }

    override fun createPresenter(): LanguageChoicePresenter {
        return LanguageChoicePresenter()
    }
}
