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
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router

class RentDetailsView(
    private val screenHolder: GuidedScreenHolder,
    private val router: Router,
    fragmentManager: FragmentManager
) : MvpView<PaymentPlanListener>(), RentDetailsView2 {
    private val posterRatio = 0.675f

    private val pinCodeHolder = PinCodeValidationHolder(fragmentManager, resources)

    private val paymentOptionsAction =
        GuidedAction.Header(title = resources.getString(R.string.payment_options))
    private val noInternetAction = GuidedAction.Label(
        text = resources.getString(R.string.no_internet_connection)
    )
    private val tariffAction =
        GuidedAction.Header(title = resources.getString(R.string.choose_tariff))

    private fun buildMethodActions(method: PaymentMethodItem): List<GuidedAction> {
        val formattedPrice = method.formatPrice(resources, includeIcon = true)
        // The description action is added only when the formatted price has one.
        return listOfNotNull(
            GuidedAction.Item(
                model = method,
                title = method.title.orEmpty(),
                subtitle = formattedPrice.subtitle,
                listener = {
                    presenter?.selectPaymentMethod(it)
                }
            ),
            formattedPrice.description?.let {
                GuidedAction.Description(
                    text = it
                )
            }
        )
    }

    private fun buildPlanActions(plan: PaymentPlan.RentPlan, isSelected: Boolean): List<GuidedAction> {
        val price = plan.price
        val formattedPrice = price.format(resources, makeBullet = true)
        return listOfNotNull(
            GuidedAction.Item(
                model = plan,
                title = plan.name,
                subtitle = formattedPrice.subtitle,
                isSelected = isSelected,
                listener = {
                    presenter?.selectPlan(it)
                }
            ),
            formattedPrice.description?.let {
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
        // A dialog overlay skips rendering actions and content. A pin overlay falls through to the
        // else branch and is handled below.
        when (val overlay = state.overlay) {
            is Overlay.DialogOverlay -> GuidedStepDialogHelper.showDialog(screenHolder, overlay.dialog)
            else -> {
                // Offline replaces all actions with one label, but the title, logo and description
                // below are still set.
                if (state.isOffline) screenHolder.setActions(listOf(noInternetAction))
                else when (val stage = state.stage) {
                    is ContentStage.PlanStage -> {
                        // Only the chosen plan's name is shown, as a selectable label.
                        screenHolder.setActions(
                            listOf(
                                GuidedAction.Label(
                                    text = stage.plan.name,
                                    isSelectable = true
                                )
                            )
                        )
                    }
                    is ContentStage.ErrorStage -> {
                        val statusDescription = stage.error?.getText(resources)?.let {
                            GuidedAction.Description(
                                text = it,
                                colorRes = R.color.text_input_error
                            )
                        }
                        screenHolder.setActions(
                            listOfNotNull(
                                tariffAction,
                                *stage.plans.flatMap { buildPlanActions(it, isSelected = false) }.toTypedArray(),
                                statusDescription
                            )
                        )
                    }
                    is ContentStage.PaymentMethodsStage -> {
                        screenHolder.setActions(
                            buildList {
                                add(paymentOptionsAction)
                                // Each method adds an item plus an optional description, so the
                                // header is followed by one or two actions per method.
                                stage.methods.forEach { addAll(buildMethodActions(it)) }
                            }
                        )
                    }
                    else -> Unit
                }

                val purchase = state.purchase
                // The logo wins over the poster. With neither, no image is passed.
                val logo = purchase.logo?.let {
                    screenHolder.createDrawableItem(
                        it,
                        R.color.ui_kit_grey_6,
                        "logo",
                        logoWidth = 0.03f
                    )
                } ?: purchase.poster?.let { cover ->
                    screenHolder.createDrawableItem(
                        cover,
                        R.color.card_background,
                        "poster",
                        posterRatio = posterRatio
                    )
                }
                screenHolder.setContent(
                    title = purchase.title,
                    subTitle = (purchase as? ContentToPurchase.Season)?.let {
                        resources.getString(R.string.season_number, it.number.toString())
                    },
                    description = resources.getString(R.string.for_watching_buy),
                    logo = logo,
                    groups = purchase.groups
                )
            }
        }

        // Runs for every state, passing null whenever the overlay is not a pin overlay.
        pinCodeHolder.render((state.overlay as? Overlay.PinOverlay)?.request)
    }

    override fun close() {
        screenHolder.close()
    }
}
