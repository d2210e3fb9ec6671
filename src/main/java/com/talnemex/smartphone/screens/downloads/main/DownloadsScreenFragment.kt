/*
 * Hosts the downloads page. The same fragment serves the full list and, given an "id" argument,
 * one series' downloaded episodes. That id goes to the presenter, shows the back button and hides
 * the settings button.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.fragment.PageMvpFragment
import com.talnemex.v3.navigation.RouterImpl

/** The downloads page, or with an "id" argument the downloaded episodes of that series. */
class DownloadsScreenFragment : PageMvpFragment<DownloadsScreenPresenter, DownloadsScreenView>() {
    override fun getLayoutRes() = R.layout.fragment_downloads

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A title set before creation is kept; otherwise the page is titled Downloads.
        if (title == null) title = getString(R.string.downloads)
        isBackButtonVisible = arguments?.getString("id") != null
    }

    override fun createMvpPresenter() = DownloadsScreenPresenter(arguments?.getString("id"))

    /**
     * The settings button is shown only on the full list.
     */
    override fun createMvpView(view: View, activity: FragmentActivity) = DownloadsScreenView(
        view.findViewById(R.id.list),
        view.findViewById(R.id.emptyLabel),
        view.findViewById(R.id.deleteButton),
        view.findViewById<View>(R.id.settingsButton).apply { setVisible(arguments?.getString("id") == null) },
        RouterImpl(activity)
    )
}
