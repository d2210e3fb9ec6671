/*
 * Handles a click in the language list dialog. It reads the checked row, and if that row names a
 * locale other than the current one, it applies the locale, shows a restart toast and restarts the
 * app a second later.
 */
package com.talnemex.prefs

import android.content.DialogInterface
import android.widget.ListView
import android.widget.Toast
import app.common.locale.LocaleSetter
import com.talnemex.libcommonutils.AppRestarter
import com.talnemex.smartphone.R
import com.talnemex.utils.Logger
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import kotlin.jvm.internal.Ref

internal class LanguageSelectListener(
        private val listViewRef: Ref.ObjectRef<ListView?>,
        private val items: List<String>,
        private val currentLocale: String?,
        private val language: PreferenceSelectLanguage) :
        DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val view = listViewRef.element ?: return

        // A checked position of -1 (nothing chosen), or one past the end of items, ends the click
        // with no change.
        if (view.checkedItemPosition < 0 || view.checkedItemPosition >= items.size) return

        val selectedLocale = items[view.checkedItemPosition]

        if (currentLocale == selectedLocale) return

        Logger.log(language.TAG, "selected locale ", selectedLocale)

        LocaleSetter.applyLocale(selectedLocale, language.context)

        val decorView = LastStartedActivityLink.getLast().window.decorView

        Toast.makeText(language.context, R.string.app_will_be_restarted, Toast.LENGTH_SHORT).show()

        // The restart is posted 1000 ms later on the last started activity's decor view, after the
        // toast is shown.
        decorView.postDelayed({
            AppRestarter.restart(language.context)
        }, 1000)
    }
}
