/*
 * Drives a rental screen for one piece of content. It loads the rent plans for one plan type,
 * watches the product's payment status while the view is attached, and fetches a plan's details
 * and payment methods once a plan is chosen. Each result lands in a mutable field, and every
 * change goes through updateView, which picks one stage from those fields and posts a state with
 * an optional PIN or dialog overlay. Choosing a payment method clears the selection and hands the
 * purchase to PurchaseHelper, whose dialog and PIN callbacks also end in updateView. A Purchased
 * status closes the view.
 */
package com.talnemex.androidtv.screens.rentDetails

import com.talnemex.androidtv.screens.rentDetails.RentDetailsOverlay.DialogOverlay
import com.talnemex.androidtv.screens.rentDetails.RentDetailsOverlay.PinOverlay
import com.talnemex.androidtv.screens.rentDetails.RentDetailsStage.ErrorStage
import com.talnemex.androidtv.screens.rentDetails.RentDetailsStage.PaymentMethodsStage
import com.talnemex.androidtv.screens.rentDetails.RentDetailsStage.PlanStage
import com.talnemex.androidtv.screens.rentDetails.RentDetailsStage.PurchasedStage
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.features.products.PlanDetails
import com.talnemex.features.purchases.GetRentPlans
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.PaymentMethodItem
import kotlinx.coroutines.flow.collect

class RentDetailsPresenter(private val content: ContentToPurchase,
                           private val planType: PaymentPlan.RentPlan.Type)
    : MvpPresenter<RentDetailsView2>(), PaymentPlanListener {
    private val purchaseIdentity = content.id

    /**
     * Stays null until PaymentStatusManager first emits; Pending, Purchased and Error each steer
     * the stage choice.
     */
    private var paymentStatus: PaymentStatus? = null

    /**
     * Stays null until the load finishes, and while it is null and loading is false, updateView
     * renders nothing.
     */
    private var rentPlans: List<PaymentPlan.RentPlan>? = null

    private var planDetails: PlanDetails? = null

    private var alertDialogState: AlertDialogState? = null

    private var pinInput: PinCodeValidationHelper.Input? = null
    /**
     * onReady stores the input so updateView shows a PinOverlay, which takes priority over any
     * dialog; onCancel leaves the screen.
     */
    private val pinCodeHelper = PinCodeValidationHelper(
            onReady = {
                pinInput = it
                updateView()
            },
            onCancel = {
                withView {
                    getRouter().goBack()
                }
            }
    )

    /**
     * Stops a repeat fetch when the same plan is chosen again, and onPaymentMethodClick uses it to
     * find the plan to buy.
     */
    private var selectedPlanId: String? = null

    private val purchaseHelper = PurchaseHelper(
            resources = appResources,
            pinCodeInputHelper = pinCodeHelper,
            updateDialogState = {
                alertDialogState = it
                updateView()
            },
            navigate = { callback ->
                withView {
                    callback(getRouter())
                }
            }
    )

    /**
     * Set true when offline is detected and false once the action runs, so a state can be drawn
     * before any plans exist.
     */
    private var loading = false

    init {
        launchInScope {
            OfflineHandler.executeOrHandleOffline(
                    onOfflineDetected = {
                        loading = true
                        updateView()
                    },
                    action = {
                        loading = false
                        rentPlans = GetRentPlans.load(content.id, planType)
                        updateView()
                    }
            )
        }
    }

    private fun updateView() {
        // Example: offline before plans load gives loading true, rentPlans null, no status and no
        // details, which renders ErrorStage with an empty list, a null error and the loading flag
        // set.
        if (loading || rentPlans != null) {
            val details = planDetails
            val status = paymentStatus
            val stage = when {
                status is PaymentStatus.Pending -> {
                    // A Pending status whose planId matches no loaded plan gives a null stage, so
                    // this call renders nothing.
                    val plan = rentPlans?.firstOrNull { it.id == status.planId }
                    plan?.let { PlanStage(it) }
                }
                // The branch order lets payment status win over details, so a pending or finished
                // purchase hides the payment method list.
                status == PaymentStatus.Purchased -> PurchasedStage
                details != null -> PaymentMethodsStage(details.paymentMethods, details.plan)
                else -> ErrorStage(rentPlans.orEmpty(), status as? PaymentStatus.Error)
            }
            if (stage != null) {
                // Drawn on the main thread: a plan's details arrive on the task's background thread.
                postWithView {
                    val overlay = pinInput?.let { PinOverlay(it) }
                            ?: alertDialogState?.let { DialogOverlay(it) }
                    renderState(RentDetailsState(content, stage, loading, overlay))
                }
            }
        }
    }

    override fun onPlanSelected(plan: PaymentPlan.RentPlan) {
        // Selecting the plan that is already selected does nothing.
        if (selectedPlanId != plan.id) {
            selectedPlanId = plan.id
            // Clearing old details first keeps the previous plan's payment methods from showing
            // while the new ones load.
            planDetails = null
            updateView()

            // Runs under the GetPlanDetails key, the same key cancelPlanSelection cancels.
            taskExecutor.launchAlive(GetPlanDetails, ConflictResolvingStrategy.KEEP_LAST) {
                OfflineHandler.execute {
                    // A plan without a planItem gets one built from its name and id, with every
                    // other field null.
                    planDetails = GetPlanDetails.load(plan.planItem ?: PlanItem(plan.name, plan.id, null, null, null, null, null))
                    updateView()
                }
            }
        }
    }

    // Returns true if a selected plan was reset
    fun cancelPlanSelection(): Boolean {
        return if (selectedPlanId != null) {
            // Cancelling first keeps an in-flight fetch from filling planDetails again after the
            // reset.
            taskExecutor.cancelTasks(GetPlanDetails)
            selectedPlanId = null
            planDetails = null
            updateView()
            true
        } else {
            false
        }
    }

    override fun onPaymentMethodClick(method: PaymentMethodItem) {
        // Does nothing if the plans haven't loaded or no loaded plan matches the selected id.
        rentPlans?.let { plans ->
            plans.firstOrNull { it.id == selectedPlanId }?.let { plan ->
                selectedPlanId = null
                planDetails = null
                updateView()
                taskExecutor.launchAlive(purchaseHelper, ConflictResolvingStrategy.KEEP_FIRST) {
                    purchaseHelper.purchaseRent(
                            purchase = content,
                            plan = plan,
                            acceptConflicts = false,
                            aliasShown = false,
                            // The plans are on this screen, so the details count as shown.
                            fullNameFilled = true,
                            method = method,
                            callback = {
                                withView { close() }
                            }
                    )
                }
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // The status is observed only while a view is attached, and collect keeps running for as
        // long as that scope lasts.
        runWhileViewAttached {
            OfflineHandler.executeOrHandleOffline(
                    onOfflineDetected = {
                        loading = true
                        updateView()
                    },
                    action = {
                        loading = false
                        PaymentStatusManager.observeProductStatus(purchaseIdentity).toFlow().collect {
                            paymentStatus = it.data
                            // A completed purchase closes the screen instead of rendering a stage.
                            if (paymentStatus === PaymentStatus.Purchased) {
                                withView { close() }
                            } else {
                                updateView()
                            }
                        }
                    }
            )
        }
    }
}
