/*
 * Renders the rent-and-payment flow for a piece of content as a guided-step screen. renderState
 * either shows a dialog overlay or rebuilds the action rows for the current stage. Those stages
 * are an offline label, a loading plan label, a tariff choice with an error line, or payment
 * methods. It then sets the title, season subtitle, description and a logo-or-poster image. Action
 * clicks return to the presenter through onPlanSelected and onPaymentMethodClick. The header and
 * label actions are built once from resources and reused. Every render ends by binding the PIN
 * request from a PinOverlay, or null for any other overlay.
 */
package com.talnemex.androidtv.screens.rentDetails

import androidx.fragment.app.FragmentManager
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.androidtv.utils.GuidedStepDialogHelper
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.logo
import com.talnemex.v3.items.poster
import com.talnemex.androidtv.screens.productDetails.formatPrice
import com.talnemex.androidtv.screens.productDetails.name
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router

class RentDetailsView(
    private val screenHolder: GuidedScreenHolder,
    private val router: Router,
    fragmentManager: FragmentManager
) : MvpView<PaymentPlanListener>(), RentDetailsView2 {
    /**
     * Passed as the aspect ratio only when the poster is used; the logo uses a padding proportion
     * instead.
     */
    private val posterRatio = 0.675f

    /**
     * Rebound at the end of every renderState call.
     */
    private val pinCodeHolder = PinCodeValidationHolder(fragmentManager, resources)

    private val paymentOptionsAction =
        GuidedAction.Header(title = resources.getString(R.string.payment_options))
    private val noInternetAction = GuidedAction.Label(
        title = resources.getString(R.string.no_internet_connection)
    )
    private val tariffAction =
        GuidedAction.Header(title = resources.getString(R.string.choose_tariff))

    /**
     * Gives one clickable row for the method, priced for the given plan with the additional part
     * shown. A description row follows only when the formatted price has a subtitle, so the result
     * holds one or two actions.
     */
    private fun buildMethodActions(method: PaymentMethodItem, plan: PlanItem): List<GuidedAction> {
        val formattedPrice = method.formatPrice(resources, plan, showAdditional = true)
        return listOfNotNull(
            GuidedAction.Item(
                item = method,
                title = method.name(resources),
                description = formattedPrice.text,
                onClick = {
                    presenter?.onPaymentMethodClick(it)
                }
            ),
            formattedPrice.subtitle?.let {
                GuidedAction.Description(
                    text = it
                )
            }
        )
    }

    /**
     * Uses the same shape as the method rows. When planItem is null, the row has no price
     * description and no subtitle row. isSelected sets the row's loading flag; the caller below
     * passes false.
     */
    private fun buildPlanActions(plan: PaymentPlan.RentPlan, isSelected: Boolean): List<GuidedAction> {
        val formattedPrice = plan.planItem?.formatPrice(resources, oneLine = true)
        return listOfNotNull(
            GuidedAction.Item(
                item = plan,
                title = plan.name,
                description = formattedPrice?.text,
                loading = isSelected,
                onClick = {
                    presenter?.onPlanSelected(it)
                }
            ),
            formattedPrice?.subtitle?.let {
                GuidedAction.Description(
                    text = it
                )
            }
        )
    }

    override fun getRouter(): Router {
        return router
    }

    override fun renderState(state: RentDetailsState) {
        // A dialog overlay only shows the dialog. Actions and content stay as they were for that
        // state.
        when (val overlay = state.overlay) {
            is RentDetailsOverlay.DialogOverlay -> GuidedStepDialogHelper.showDialog(screenHolder, overlay.dialog)
            else -> {
                // Being offline overrides every stage with the single no-internet label, but the
                // content below is still set.
                if (state.isOffline) screenHolder.setActions(listOf(noInternetAction))
                else when (val stage = state.stage) {
                    is RentDetailsStage.PlanStage -> {
                        // While a plan is being processed, only its name is shown as a loading
                        // label, with nothing to click.
                        screenHolder.setActions(
                            listOf(
                                GuidedAction.Label(
                                    title = stage.plan.name,
                                    loading = true
                                )
                            )
                        )
                    }
                    is RentDetailsStage.ErrorStage -> {
                        // The error line appears only when the stage has an error and that error
                        // formats to a non-null message; it uses the error text color.
                        val statusDescription = stage.error?.formatMessage(resources)?.let {
                            GuidedAction.Description(
                                text = it,
                                textColorRes = R.color.text_input_error
                            )
                        }
                        // Example: with two plans where only the first has a price subtitle, the
                        // rows are the tariff header, plan 1, plan 1's subtitle, plan 2 and then
                        // the error line if present.
                        screenHolder.setActions(
                            listOfNotNull(
                                tariffAction,
                                *stage.plans.flatMap { buildPlanActions(it, isSelected = false) }.toTypedArray(),
                                statusDescription
                            )
                        )
                    }
                    is RentDetailsStage.PaymentMethodsStage -> {
                        screenHolder.setActions(
                            buildList {
                                add(paymentOptionsAction)
                                // Methods keep their order from stage.methods, and each is priced
                                // against the stage's plan.
                                stage.methods.forEach { addAll(buildMethodActions(it, stage.plan)) }
                            }
                        )
                    }
                    else -> Unit
                }

                // This content part runs for offline and for every stage, including stages with no
                // action branch.
                val purchase = state.purchase
                // The logo is preferred; the poster is used only when the logo is null, and with
                // neither the image is null.
                val logo = purchase.logo?.let {
                    screenHolder.createWebItem(
                        it,
                        R.color.ui_kit_grey_6,
                        "logo",
                        sizeProportionPadding = 0.03f
                    )
                } ?: purchase.poster?.let { cover ->
                    screenHolder.createWebItem(
                        cover,
                        R.color.card_background,
                        "poster",
                        aspectRatio = posterRatio
                    )
                }
                screenHolder.setContent(
                    title = purchase.title,
                    subtitle = (purchase as? ContentToPurchase.Season)?.let {
                        // Only seasons get a subtitle, which shows their season number.
                        resources.getString(R.string.season_number, it.number.toString())
                    },
                    description = resources.getString(R.string.for_watching_buy),
                    image = logo
                )
            }
        }

        // This runs after both branches, so the PIN holder gets null whenever the overlay is
        // missing or is not a PinOverlay.
        pinCodeHolder.bind((state.overlay as? RentDetailsOverlay.PinOverlay)?.request)
    }

    override fun close() {
        screenHolder.close()
    }
}
