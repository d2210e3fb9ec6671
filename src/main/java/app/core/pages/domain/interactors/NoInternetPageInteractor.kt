package app.core.pages.domain.interactors

import com.talnemex.connectivity.ConnectionManager
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.interactors.pages.GetMainPageInteractor
import com.talnemex.v3.items.PageItem
import rx.Observable
import rx.Single
import java.util.concurrent.TimeUnit

/** The page to leave the no-internet screen for: the main page, once the device is online again. */
class NoInternetPageInteractor {
    private val getMainPage = GetMainPageInteractor()

    /** Waits for a connection, then loads the main page; a failed load is retried after a pause. */
    fun loadPage(): Single<PageItem> =
        ConnectionManager.waitUntilOnline(getMainPage.interact(NoParams()))
            .retryWhen { errors -> errors.flatMap { Observable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS) } }

    private companion object {
        const val RETRY_DELAY_SECONDS = 5L
    }
}
