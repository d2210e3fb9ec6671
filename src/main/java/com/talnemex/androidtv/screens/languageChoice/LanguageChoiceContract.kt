package com.talnemex.androidtv.screens.languageChoice

/** What the language choice screen shows. */
interface LanguageChoiceContract {
    /** languages are language codes ("en", "fa"); selectedIndex is the current one's, or -1. */
    fun showLanguages(selectedIndex: Int, languages: List<String>)

    fun showAppRestarting()
}
