package com.talnemex.androidtv.screens.languageChoice

import android.os.Handler
import android.os.Looper
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.leanback.R
import com.talnemex.libcommonutils.AppRestarter
import com.talnemex.mvp.MvpPresenter

/**
 * Lists the app's languages with the current one focused. Picking another language stores it in
 * the app's preferences (where ApplicationBase.getLanguage reads it) and restarts the app in it.
 */
class LanguageChoicePresenter : MvpPresenter<LanguageChoiceContract>(), LanguageChoicePresenterContract {

    private val languages: List<String> by lazy { appResources.getStringArray(R.array.app_languages).toList() }

    override fun onViewAttached() {
        super.onViewAttached()
        val current = ApplicationBase.getInstance().language
        withView { showLanguages(languages.indexOf(current), languages) }
    }

    override fun onLanguageSelected(language: String) {
        val app = ApplicationBase.getInstance()
        // Re-selecting the active language neither stores it nor restarts the app.
        if (language == app.language) return
        app.getSharedPreferences().edit()
            .putString(appResources.getString(R.string.switch_language), language)
            .commit()
        withView { showAppRestarting() }
        // The restart waits a moment so the message can be seen.
        Handler(Looper.getMainLooper()).postDelayed({ AppRestarter.restart(applicationContext) }, RESTART_DELAY_MS)
    }

    private companion object {
        const val RESTART_DELAY_MS = 1000L
    }
}
