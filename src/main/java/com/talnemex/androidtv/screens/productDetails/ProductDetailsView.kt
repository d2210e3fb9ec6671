/*
 * Turns each ProductDetailsState into the action list and header text shown by the holder, and
 * sends clicks and focus changes back to the presenter. A dialog interaction shows the dialog
 * instead of updating the actions. Otherwise the content state selects an offline label, a loading
 * placeholder, or one of four payment stages: payment methods, plan selection, processing and
 * subscribed. PIN validation is rebound on every update.
 */
package com.talnemex.androidtv.screens.productDetails

import androidx.fragment.app.FragmentManager
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.androidtv.utils.GuidedStepDialogHelper
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.buildSubscriptionDescription

class ProductDetailsView(
    private val router: Router,
    private val holder: GuidedScreenHolder,
    fragmentManager: FragmentManager
) :
    MvpView<ProductDetailsPresenterContract>(), ProductDetailsViewContract {

    private val pinCodeValidationHolder =
        PinCodeValidationHolder(fragmentManager, resources)

    private val paymentOptionsAction = GuidedAction.Header(
        title = resources.getString(R.string.payment_options)
    )

    /**
     * Returns one selectable row for the method, priced for the given plan with additional
     * details. A description row follows only when the price data has a subtitle, so the list has
     * one or two entries.
     */
    private fun buildMethodActions(item: PaymentMethodItem, plan: PlanItem): List<GuidedAction> {
        val optionActionData = item.formatPrice(resources, plan, showAdditional = true)
        val title = item.name(resources)
        val methodAction = GuidedAction.Item(
            item,
            title,
            optionActionData.text,
            onClick = { onMethodClick(it) }
        )
        return listOfNotNull(
            methodAction,
            optionActionData.subtitle?.let { GuidedAction.Description(it) }
        )
    }

    private fun onMethodClick(item: PaymentMethodItem) {
        presenter?.onPaymentMethodClick(item)
    }

    /**
     * This has the same shape as buildMethodActions, but the price is formatted on one line, and
     * the row reports focus to the presenter as well as clicks.
     */
    private fun buildPlanActions(
        item: PlanItem,
        isSelected: Boolean = false
    ): List<GuidedAction> {
        val planOptionData = item.formatPrice(
            resources,
            oneLine = true
        )
        return listOfNotNull(
            GuidedAction.Item(
                item,
                item.name,
                planOptionData.text,
                isSelected,
                onFocusGain = { onPlanFocusGain(it) },
                onClick = { onPlanClick(it) }
            ),
            planOptionData.subtitle?.let { GuidedAction.Description(it) }
        )
    }

    private fun onPlanClick(plan: PlanItem) {
        presenter?.onPlanSelected(plan)
    }

    private fun onPlanFocusGain(plan: PlanItem) {
        presenter?.onPlanFocusGain(plan)
    }

    private val noInternetAction = GuidedAction.Label(
        title = resources.getString(R.string.no_internet_connection)
    )
    private val goToContent = GuidedAction.Simple(
        title = resources.getString(R.string.package_content),
        onClick = { presenter?.onContentInfoClick() },
    )
    private val chooseTariffAction = GuidedAction.Header(
        title = resources.getString(R.string.choose_tariff)
    )

    override fun getRouter(): Router = router

    override fun updateState(state: ProductDetailsState) {
        // A Dialog interaction leaves the current actions and content untouched. The PIN binding
        // at the end still runs.
        when (val interaction = state.interaction) {
            is ProductDetailsInteraction.Dialog -> {
                GuidedStepDialogHelper.showDialog(
                    holder,
                    interaction.dialog
                )
            }
            else -> {
                when (val contentState = state.content) {
                    is ContentState.Offline -> {
                        holder.setActions(listOf(noInternetAction))
                    }
                    is ContentState.Loading -> {
                        // A single Empty action is shown until the content arrives.
                        holder.setActions(listOf(GuidedAction.Empty))
                    }
                    is ContentState.Loaded -> {
                        when (val optionActionData = contentState.data.paymentState) {
                            is ProductPaymentState.PaymentMethods -> {
                                // The header comes first, then each method's one or two rows in
                                // state order. filterNotNull yields the non-null list the holder
                                // takes.
                                val actions = mutableListOf<GuidedAction?>(paymentOptionsAction)
                                optionActionData.methods.forEach { payment ->
                                    actions.addAll(buildMethodActions(payment, optionActionData.plan))
                                }
                                holder.setActions(actions.filterNotNull())
                            }
                            is ProductPaymentState.PlanSelection -> {
                                // joinToString joins the items with ", ". An empty or blank result
                                // becomes null through takeIf, so no warning row is added.
                                val conflictSubs =
                                    optionActionData.conflictingSubscriptions.joinToString()
                                        .takeIf { it.isNotBlank() }
                                val conflictSubscriptionsWarningAction = conflictSubs?.let {
                                    GuidedAction.DescriptionWithIconFooter(
                                        text = resources.getString(
                                            R.string.conflict_subscription_warning,
                                            it
                                        ),
                                        iconRes = R.drawable.ic_warning_circle
                                    )
                                }
                                val error =
                                    optionActionData.error?.let {
                                        it.formatMessage(resources).let { errorMessage ->
                                            GuidedAction.DescriptionWithIconFooter(
                                                text = errorMessage,
                                                iconRes = R.drawable.ic_warning_circle,
                                                textColorRes = R.color.text_input_error
                                            )
                                        }
                                    }
                                // On-screen order is the header, each plan's rows, the content
                                // link, the error, then the conflict warning; null entries are
                                // dropped. Example: two plans, one with a subtitle, plus an error
                                // and no conflicts, give 1 + 3 + 1 + 1 = 6 actions.
                                val actions = mutableListOf<GuidedAction?>(chooseTariffAction)
                                optionActionData.offer.plans
                                    .forEach { actions.addAll(buildPlanActions(it)) }
                                actions.add(goToContent)
                                actions.add(error)
                                actions.add(conflictSubscriptionsWarningAction)
                                holder.setActions(actions.filterNotNull())
                            }
                            is ProductPaymentState.Processing -> {
                                // While payment is processing, only the chosen plan's name is
                                // shown, with a loading indicator.
                                holder.setActions(
                                    listOf(
                                        GuidedAction.Label(
                                            optionActionData.plan.name,
                                            loading = true
                                        )
                                    )
                                )
                            }
                            is ProductPaymentState.Subscribed -> {
                                holder.setActions(
                                    listOf(optionActionData.subscription.subscriptionAction(), goToContent)
                                )
                            }
                        }
                        // Every payment stage sets the title and description from the loaded
                        // product. Offline and Loading do not call setContent, so earlier content
                        // stays.
                        holder.setContent(
                            title = contentState.data.product.name,
                            subtitle = resources.getString(R.string.subscription),
                            description = contentState.data.product.product.description
                        )
                    }
                }
            }
        }
        // The cast gives null for any other interaction, so the PIN request is bound only while a
        // PinValidation interaction is current.
        pinCodeValidationHolder.bind(
            (state.interaction as? ProductDetailsInteraction.PinValidation)?.request
        )
    }

    /**
     * Picks the row for an active subscription. An external subscription not available on TV gets
     * description text only. One that is not auto-renewable gets a Subscribed label, even if it is
     * external but available on TV. All others become a clickable Unsubscribe item.
     */
    private fun SubscriptionItem.subscriptionAction(): GuidedAction {
        val description = buildSubscriptionDescription(this)
        return when {
            isExternal && !tvIsAvailable ->
                GuidedAction.Description(description)
            !isAutoRenewable ->
                GuidedAction.Label(
                    resources.getString(R.string.subscribed),
                    description
                )
            else -> GuidedAction.Item(
                this,
                resources.getString(R.string.unsubscribe),
                description,
                // The item shows as loading while a cancellation is under way.
                cancelingInProgress,
                onClick = { onSubscriptionClick(it) }
            )
        }
    }

    private fun onSubscriptionClick(item: SubscriptionItem) {
        // The clicked item is not forwarded, because onUnsubscribeClick takes no arguments.
        presenter?.onUnsubscribeClick()
    }

    override fun onClose() {
        holder.close()
    }
}
