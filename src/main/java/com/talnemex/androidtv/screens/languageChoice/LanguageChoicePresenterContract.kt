package com.talnemex.androidtv.screens.languageChoice

/** What the language choice screen asks of its presenter. */
interface LanguageChoicePresenterContract {
    /** language is a language code, e.g. "fa". */
    fun onLanguageSelected(language: String)
}
