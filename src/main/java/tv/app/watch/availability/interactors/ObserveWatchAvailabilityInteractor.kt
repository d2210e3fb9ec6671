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
                            Observable.just(Availability.NotAvailable.Purchasable(PurchaseOptions(params.idsForProducts)))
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
}
