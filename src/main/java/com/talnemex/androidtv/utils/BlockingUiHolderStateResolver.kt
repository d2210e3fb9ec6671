/*
 * Maps a blocking state of the content screen to the message and buttons of a dialog, or to null
 * when no dialog applies. resolveState reads every string from resources when it is called. The
 * click lambdas run the presenter, the router or ProfileCache only when the button is pressed. The
 * presenter is fetched through presenterProvider at click time, so if it returns null the retry
 * and purchase buttons do nothing.
 */
package com.talnemex.androidtv.utils

import android.content.res.Resources
import com.talnemex.androidtv.mvp.contracts.BlockingUiState
import com.talnemex.androidtv.mvp.contracts.ContentPresenter
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.R
import com.talnemex.v3.items.Availability
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView

/**
 * presenterProvider is a function rather than a stored presenter, so each click uses whatever
 * presenter exists at that moment. poster and logo are used only as shared elements passed to
 * router.createTransitionOptions when buying.
 */
class BlockingUiHolderStateResolver(
    private val presenterProvider: () -> ContentPresenter?,
    private val router: Router,
    private val poster: BaseImageView,
    private val logo: BaseImageView,
    private val resources: Resources
) {

    /**
     * A null button text means that button is absent. onPositiveButtonClicked is always set, as an
     * empty lambda where there is no positive button. There is no negative click handler, so
     * choosing the negative answer has no effect of its own.
     */
    data class DialogState(
        val messageText: String?,
        val positiveButtonText: String?,
        val onPositiveButtonClicked: () -> Unit,
        val negativeButtonText: String?
    )

    /**
     * Returns null for any state other than ErrorState and PurchaseRequiredState, and for purchase
     * availabilities not matched below. Strings are resolved now, so the result follows the
     * resource configuration at call time.
     */
    fun resolveState(state: BlockingUiState) = when (state) {
        is BlockingUiState.ErrorState -> {
            // state.messageId must be a valid string resource, or getString throws before the
            // dialog is built.
            DialogState(
                messageText = resources.getString(state.messageId),
                positiveButtonText = resources.getString(R.string.try_again),
                onPositiveButtonClicked = {
                    presenterProvider()?.retry()
                },
                negativeButtonText = null
            )
        }
        is BlockingUiState.PurchaseRequiredState -> when (state.availability) {
            is Availability.PurchaseState.BuyState -> {
                // The transition options are built at click time, from the two image views held by
                // this resolver.
                DialogState(
                    messageText = resources.getString(R.string.for_watching_buy),
                    positiveButtonText = resources.getString(R.string.buy),
                    onPositiveButtonClicked = {
                        presenterProvider()?.purchase(
                            router.createTransitionOptions(
                                listOf(
                                    poster,
                                    logo
                                )
                            )
                        )
                    },
                    negativeButtonText = null
                )
            }
            is Availability.PurchaseState.SignInRequiredState -> {
                // Sign-in goes straight through the router, so it works even when the presenter is
                // gone.
                DialogState(
                    messageText = resources.getString(R.string.authorize_to_watch),
                    positiveButtonText = resources.getString(R.string.sign_in),
                    onPositiveButtonClicked = {
                        router.showSignIn()
                    },
                    negativeButtonText = null
                )
            }
            is Availability.UnavailableState -> {
                // The availability's own message is used when present, otherwise the generic
                // fallback. No buttons are offered.
                DialogState(
                    messageText = state.availability.message
                        ?: resources.getString(R.string.content_unavailable),
                    positiveButtonText = null,
                    onPositiveButtonClicked = {},
                    negativeButtonText = null
                )
            }
            is Availability.AdultQuestionState -> {
                // Only "yes" has an effect, which records adult confirmation in ProfileCache. "No"
                // just shows a button with no handler. ageLimit fills the placeholder in the
                // question string.
                DialogState(
                    messageText = resources.getString(
                        R.string.adult_limitation_video_question,
                        state.availability.ageLimit
                    ),
                    positiveButtonText = resources.getString(R.string.yes),
                    negativeButtonText = resources.getString(R.string.no),
                    onPositiveButtonClicked = { ProfileCache.setAdultConfirmed(true) }
                )
            }
            is Availability.AdultMessageState -> {
                DialogState(
                    messageText = resources.getString(
                        R.string.adult_limitation_video_message,
                        state.availability.ageLimit
                    ),
                    positiveButtonText = null,
                    onPositiveButtonClicked = {},
                    negativeButtonText = null
                )
            }
            is Availability.LicenseRequiredState -> {
                DialogState(
                    messageText = resources.getString(
                        R.string.read_license_before_watch
                    ),
                    positiveButtonText = resources.getString(R.string.ok),
                    onPositiveButtonClicked = { router.showLicense() },
                    negativeButtonText = null
                )
            }
            is Availability.SubscriptionHeldState -> {
                DialogState(
                    messageText = resources.getString(
                        R.string.hold_subscription_label
                    ),
                    positiveButtonText = resources.getString(R.string.go_to_subscriptions),
                    onPositiveButtonClicked = { router.showSubscriptions() },
                    negativeButtonText = null
                )
            }
            is Availability.AvailableOnState -> {
                // availableOn is joined with joinToString's default ", " separator, so a list of A
                // and B becomes "A, B" inside the message.
                DialogState(
                    messageText = resources.getString(
                        R.string.content_available_on,
                        state.availability.availableOn.joinToString()
                    ),
                    positiveButtonText = null,
                    onPositiveButtonClicked = { },
                    negativeButtonText = null
                )
            }
            else -> null
        }
        else -> null
    }
}
