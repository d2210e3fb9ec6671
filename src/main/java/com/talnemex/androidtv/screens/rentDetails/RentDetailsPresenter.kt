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
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.PaymentMethodItem
import kotlinx.coroutines.flow.collect

class RentDetailsPresenter(private val content: ContentToPurchase,
                           private val planType: PaymentPlan.RentPlan.Type)
    : MvpPresenter<RentDetailsView>(), PaymentPlanListener {
    private val purchaseIdentity = ProductIdentity.Purchase(content.id)

    private var paymentStatus: PaymentStatus? = null

    private var rentPlans: List<PaymentPlan.RentPlan>? = null

    private var planDetails: PlanDetails? = null

    private var alertDialogState: AlertDialogState? = null

    private var pinInput: PinCodeValidationHelper.PinInputState? = null
    private val pinCodeHelper = PinCodeValidationHelper(
            pinCodeValidator = pinCodeValidator,
            showPinCodeInput = {
                pinInput = it
                updateView()
            },
            pinCodeCanceled = {
                postToView {
                    router.goBack()
                }
            }
    )

    private var selectedPlanId: String? = null

    private val purchaseHelper = PurchaseHelper(
            purchaseInteractor = purchaseInteractor,
            pinCodeValidationHelper = pinCodeHelper,
            showDialog = {
                alertDialogState = it
                updateView()
            },
            showCheckout = { callback ->
                postToView {
                    callback(router)
                }
            }
    )

    private var loading = false

    init {
        runTask {
            OfflineHandler.runWhenOnline(
                    onOffline = {
                        loading = true
                        updateView()
                    },
                    block = {
                        loading = false
                        rentPlans = GetRentPlans.load(content.id, planType)
                        updateView()
                    }
            )
        }
    }

    private fun updateView() {
        // Nothing is rendered until the plans have loaded or the screen is waiting to go online,
        // so the view never shows an empty error stage before the first load.
        if (loading || rentPlans != null) {
            val details = planDetails
            val status = paymentStatus
            val stage = when {
                status is PaymentStatus.Pending -> {
                    // A pending payment for a plan missing from the loaded list gives a null
                    // stage, and that update is skipped.
                    val plan = rentPlans?.firstOrNull { it.id == status.planId }
                    plan?.let { PlanStage(it) }
                }
                status == PaymentStatus.Purchased -> PurchasedStage
                details != null -> PaymentMethodsStage(details.paymentMethods)
                else -> ErrorStage(rentPlans.orEmpty(), status as? PaymentStatus.Error)
            }
            if (stage != null) {
                postToView {
                    // The PIN prompt takes precedence over an alert dialog when both are set.
                    val overlay = pinInput?.let { PinOverlay(it) }
                            ?: alertDialogState?.let { DialogOverlay(it) }
                    renderState(RentDetailsState(content, stage, loading, overlay))
                }
            }
        }
    }

    override fun onPlanSelected(plan: PaymentPlan.RentPlan) {
        // Selecting the already selected plan again does nothing, so its details are not reloaded.
        if (selectedPlanId != plan.id) {
            selectedPlanId = plan.id
            // Old details are cleared first so the previous plan's payment methods are not shown
            // while the new ones load.
            planDetails = null
            updateView()

            runTask(GetPlanDetails) {
                OfflineHandler.runWhenOnline {
                    planDetails = GetPlanDetails.load(plan)
                    updateView()
                }
            }
        }
    }

    // Returns true if a selected plan was reset
    fun cancelPlanSelection(): Boolean {
        return if (selectedPlanId != null) {
            // Cancelling the pending load stops a late result from putting details back after the
            // selection was reset.
            cancelTask(GetPlanDetails)
            selectedPlanId = null
            planDetails = null
            updateView()
            true
        } else {
            false
        }
    }

    override fun onPaymentMethodClick(method: PaymentMethodItem) {
        rentPlans?.let { plans ->
            plans.firstOrNull { it.id == selectedPlanId }?.let { plan ->
                selectedPlanId = null
                planDetails = null
                updateView()
                // KEEP_FIRST keeps the purchase already running when another method click arrives.
                runTask(purchaseHelper, ConflictResolvingStrategy.KEEP_FIRST) {
                    purchaseHelper.purchase(
                            content = content,
                            plan = plan,
                            processUnauthorized = true,
                            pinCheck = true,
                            ignoreExistingIncompletePurchase = true,
                            method = method,
                            noMethodsAction = {
                                postToView { closeScreen() }
                            }
                    )
                }
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // The payment status is observed only while a view is attached.
        runWhileViewAttached {
            OfflineHandler.runWhenOnline(
                    onOffline = {
                        loading = true
                        updateView()
                    },
                    block = {
                        loading = false
                        PaymentStatusManager.observePaymentStatus(purchaseIdentity).toFlow().collect {
                            paymentStatus = it.value
                            // A completed purchase closes the screen instead of rendering a
                            // purchased stage.
                            if (paymentStatus === PaymentStatus.Purchased) {
                                postToView { closeScreen() }
                            } else {
                                updateView()
                            }
                        }
                    }
            )
        }
    }
}
