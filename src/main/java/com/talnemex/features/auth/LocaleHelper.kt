package com.talnemex.features.auth

import com.talnemex.app.TvApplication
import java.util.Locale

/** Applies the language a profile chose to the app's resources. */
object LocaleHelper {
    /** A null or blank locale leaves the current one. */
    fun applyLocale(locale: String?) {
        if (locale.isNullOrBlank()) return
        val newLocale = Locale.forLanguageTag(locale.replace('_', '-'))
        Locale.setDefault(newLocale)
        val resources = TvApplication.getInstance().resources
        val configuration = resources.configuration
        configuration.setLocale(newLocale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
