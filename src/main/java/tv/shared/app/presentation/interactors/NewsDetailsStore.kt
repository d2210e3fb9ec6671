package tv.shared.app.presentation.interactors

import com.talnemex.androidtv.mvp.contracts.NewsDetailsState
import com.talnemex.api.Api
import com.talnemex.api.TokenAuthenticator
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Single

/**
 * Loads a news item with whether the user may watch it: the news from the Api, and the access
 * check for it (not allowed asks an unauthorized user to sign in, an authorized one to subscribe).
 */
class NewsDetailsStore(private val api: Api = Api()) {

    fun load(newsId: String): Single<NewsDetailsState> =
        Single.zip(api.getNews(newsId).map { NewsItem.fromDto(it) }, watchAvailability(newsId)) { news, availability ->
            NewsDetailsState(news, availability)
        }

    private fun watchAvailability(newsId: String): Single<WatchAvailabilityState> =
        api.checkIsAccessAllowed(ContentIdentity.Type.NEWS.key, newsId).map { allowed ->
            when {
                allowed -> WatchAvailabilityState.ReadyToWatch()
                !TokenAuthenticator.getInstance().isUserAuthorized -> WatchAvailabilityState.WithProducts.AuthRequired(emptyList())
                else -> WatchAvailabilityState.WithProducts.SubscriptionRequired(emptyList())
            }
        }.onErrorReturn { WatchAvailabilityState.Unavailable(it.message) }
}
