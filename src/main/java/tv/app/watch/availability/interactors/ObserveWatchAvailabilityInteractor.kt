package tv.app.watch.availability.interactors

import com.talnemex.api.TokenAuthenticator
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.interactors.accessability.CheckAccessibilityInteractor
import com.talnemex.v3.items.Availability
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.api.Api
import com.talnemex.features.purchases.GetRentPlans
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlayableContent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.rx1.rxObservable
import rx.Observable

/**
 * Whether the user may watch a content now: the EULA must be accepted, then the backend tells
 * whether the user has access; content that may be inappropriate for children asks for the PIN
 * unless it was entered recently (entering it lifts the request), or, where no PIN is set, whether
 * the viewer is of age. Without access, signed-out users must sign in and others buy a
 * product that opens it.
 */
class ObserveWatchAvailabilityInteractor(
    private val checkAccess: CheckAccessibilityInteractor = CheckAccessibilityInteractor()
) : ObservableInteractor<Availability, PlayableContentInfo> {

    override fun interact(params: PlayableContentInfo): Observable<Availability> =
        EulaAcceptedPreference.observe().switchMap { accepted ->
            if (!accepted) {
                Observable.just<Availability>(Availability.NotAvailable.EulaRequired)
            } else {
                checkAccess.interact(params.content).toObservable().switchMap<Availability> { allowed ->
                    when {
                        // Without a PIN, a signed-in viewer is asked once whether they are of age.
                        allowed && params.mayBeInappropriate && !TokenAuthenticator.getInstance().userNeedAuth() ->
                            SecurityManager.observeSecuritySettings().switchMap { settings ->
                                if (settings.pinEnabled) observeAvailable(params)
                                else ProfileCache.observeAdult().map { adult ->
                                    when (adult) {
                                        true -> Availability.Available(free = params.free)
                                        false -> Availability.AdultMessageState(ProfileCache.adultMinAge)
                                        null -> Availability.AdultQuestionState(ProfileCache.adultMinAge)
                                    }
                                }
                            }
                        allowed -> observeAvailable(params)
                        TokenAuthenticator.getInstance().userNeedAuth() -> Observable.just(Availability.NotAvailable.AuthRequired)
                        params.idsForProducts.isNotEmpty() ->
                            purchaseOptions(params).map { Availability.NotAvailable.Purchasable(it) }
                        else -> Observable.just(Availability.NotAvailable.Blocked)
                    }
                }
            }
        }.distinctUntilChanged()

    // A PIN entered later (or its 10 minutes running out) changes the answer.
    private fun observeAvailable(params: PlayableContentInfo): Observable<Availability> =
        PinVerificationManager.observeIsPinVerifiedRecently().map { recent ->
            Availability.Available(
                pinRequired = params.mayBeInappropriate && !(recent && PinVerificationManager.isPinVerifiedRecently()),
                free = params.free
            )
        }

    companion object {
        /**
         * What buys the content: the products that open it, with a movie's rent and buy plans and the seasons of an
         * episode's series; the products alone when those can't be loaded.
         */
        @JvmStatic
        fun purchaseOptions(params: PlayableContentInfo): Observable<PurchaseOptions> = GlobalScope.rxObservable {
            val options = PurchaseOptions(params.idsForProducts)
            val content = params.content
            send(when (content.type) {
                PlayableContent.Type.MOVIE -> options.copy(
                    rentPlan = GetRentPlans.load(content.id, PaymentPlan.RentPlan.Type.TVOD).firstOrNull(),
                    buyPlan = GetRentPlans.load(content.id, PaymentPlan.RentPlan.Type.EST).firstOrNull()
                )
                PlayableContent.Type.EPISODE -> Api().getSeriesDetails(content.parentId.orEmpty()).await().let { series ->
                    options.copy(seasonsOptions = series.seasons.orEmpty().map {
                        ContentToPurchase.Season(it.id, it.id, series.name, it.number, null, null, series.id)
                    })
                }
                else -> options
            })
        }.onErrorReturn { PurchaseOptions(params.idsForProducts) }
    }
}
