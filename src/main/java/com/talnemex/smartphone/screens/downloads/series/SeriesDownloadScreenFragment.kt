/*
 * Hosts the series download list on the shared downloads-list layout. The presenter is built from
 * the "id" argument and the view from that layout's list.
 */
package com.talnemex.smartphone.screens.downloads.series

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.R
import com.talnemex.v3.fragment.PageMvpFragment

/** A series' download page (Page.DOWNLOAD_SERIES, "id": the series): its seasons with each episode's download. */
class SeriesDownloadScreenFragment : PageMvpFragment<SeriesDownloadScreenPresenter, SeriesDownloadScreenView>() {
    override fun getLayoutRes() = R.layout.fragment_downloads_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps any title already set and only otherwise uses the downloads string.
        if (title == null) title = getString(R.string.downloads)
        isBackButtonVisible = true
    }

    /**
     * The "id" argument is required: without it the !! throws when the presenter is created.
     */
    override fun createMvpPresenter() = SeriesDownloadScreenPresenter(requireArguments().getString("id")!!)

    override fun createMvpView(view: View, activity: FragmentActivity) = SeriesDownloadScreenView(view.findViewById(R.id.list))
}
