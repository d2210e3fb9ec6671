/*
 * Hosts the downloads settings screen on the same list layout as the series download page. It
 * shows a back button and, when no title was set, uses the settings string as the title.
 */
package com.talnemex.smartphone.screens.downloads.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.R
import com.talnemex.v3.fragment.PageMvpFragment

/** The downloads settings page (Page.DOWNLOADS_SETTINGS), opened from the downloads page. */
class DownloadsSettingsScreenFragment : PageMvpFragment<DownloadsSettingsPresenter, DownloadsSettingsView>() {
    override fun getLayoutRes() = R.layout.fragment_downloads_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (title == null) title = getString(R.string.settings)
        isBackButtonVisible = true
    }

    /**
     * The presenter takes no arguments and reads everything it needs itself.
     */
    override fun createMvpPresenter() = DownloadsSettingsPresenter()

    override fun createMvpView(view: View, activity: FragmentActivity) = DownloadsSettingsView(view.findViewById(R.id.list))
}
