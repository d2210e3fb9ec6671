/*
 * Drives the product details screen: it loads the product once at construction, watches the
 * product's subscription status while a view is attached, and lets the user pick a plan, pay with
 * a method, or unsubscribe. Each callback that changes a private field then calls updateView.
 * updateView rebuilds a whole ProductDetailsState from the product, status, loaded plan details,
 * conflict names and any pending pin or alert dialog, then posts it to the view. Purchase and
 * unsubscription run through helpers that report dialogs and navigation back through callbacks
 * into these same fields. A plan must be selected and its details loaded before payment methods
 * appear.
 */
package com.talnemex.androidtv.screens.productDetails

import com.talnemex.api.ApiHolder.SessionState
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.payments.UnsubscriptionHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanConflicts
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.features.products.PlanDetails
import com.talnemex.features.products.ProductInfo
import com.talnemex.features.products.ProductRepository
import com.talnemex.features.products.ProductSource
import com.talnemex.features.products.ProductStatus
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import kotlinx.coroutines.flow.collect

/**
 * isEditable only decides whether a completed purchase clears the selection and closes the screen,
 * and promoCode is passed unchanged into each purchase.
 */
class ProductDetailsPresenter(
    private val promoCode: PromoCodeItem?,
    private val isEditable: Boolean,
    private val getProduct: ProductSource,
    private val productId: String,
) : MvpPresenter<ProductDetailsView>(), ProductDetailsPresenterContract {
    private val productRepository = ProductRepository()
    /**
     * Both states start as Loading. The product is set once by the init load, the status on every
     * emission while a view is attached, and either becomes Offline when no connection is found.
     */
    private var productInfoState: ContentState<ProductInfo> = ContentState.Loading
    private var productStatus: ContentState<ProductStatus> = ContentState.Loading
    /**
     * Details of the plan in selectedPlanId, null until the GetPlanDetails task returns and reset
     * whenever the selection changes or is cleared.
     */
    private var planDetails: PlanDetails? = null
    private var selectedPlanId: String? = null
    private var dialogState: AlertDialogState? = null
    private var pinInput: PinCodeValidationHelper.Input? = null

    /**
     * Names of subscriptions that conflict with the last focused plan; they only reach the view
     * inside PlanSelection states.
     */
    private var planConflicts: List<String> = emptyList()

    private val conflictsHelper = GetPlanConflicts()

    /**
     * A ready pin request is held in pinInput and shown ahead of any alert dialog, while
     * cancelling the pin closes the screen.
     */
    private val pinCodeHelper = PinCodeValidationHelper(
        onReady = {
            pinInput = it
            updateView()
        },
        onCancel = {
            withView { onClose() }
        }
    )

    /**
     * Both helpers route dialog changes into dialogState and run their navigation against the
     * router of the attached view.
     */
    private val purchaseHelper = PurchaseHelper(
        resources = appResources,
        pinCodeInputHelper = pinCodeHelper,
        updateDialogState = {
            dialogState = it
            updateView()
        },
        navigate = { callback ->
            withView { callback(getRouter()) }
        }
    )

    private val unsubscriptionHelper = UnsubscriptionHelper(
        resources = appResources,
        updateDialogState = {
            dialogState = it
            updateView()
        },
        navigate = { callback ->
            withView { callback(getRouter()) }
        }
    )

    init {
        // Runs once at construction, so a missing connection leaves Offline in place of the
        // product until a new presenter is made.
        launchInScope {
            OfflineHandler.executeOrHandleOffline(
                onOfflineDetected = {
                    productInfoState = ContentState.Offline
                    updateView()
                },
                action = {
                    val productInfo = getProduct.load().await()
                    productInfoState = ContentState.Loaded(productInfo)
                    updateView()
                }
            )
        }
    }

    private fun setPlanConflicts(conflicts: List<String>) {
        planConflicts = conflicts
        updateView()
    }

    private fun updateView() {
        // For a Failure status, whether planDetails is loaded decides between payment methods and
        // the plan list with the failure's error, so selecting a plan or clearing the selection is
        // what switches between the two.
        val productState = combine(productInfoState, productStatus) { info, status ->
            ProductData(
                info,
                when (status) {
                    is ProductStatus.Subscribed -> ProductPaymentState.Subscribed(status.subscription)
                    is ProductStatus.SelectedPlan -> {
                        // If the selected plan id is not among this product's subscription plans,
                        // the plans are offered again.
                        info.plans.plans.find { it.id == status.planId }
                            ?.let { ProductPaymentState.Processing(it) }
                            ?: ProductPaymentState.PlanSelection(info.plans, null, planConflicts)
                    }
                    // Payment methods are shown once details of the selected plan are loaded
                    is ProductStatus.Failure -> planDetails?.let {
                        ProductPaymentState.PaymentMethods(it.paymentMethods, it.plan)
                    } ?: ProductPaymentState.PlanSelection(
                        offer = info.plans,
                        error = status.error,
                        conflictingSubscriptions = planConflicts
                    )
                }
            )
        }
        // The pin dialog takes precedence over the alert dialog
        val state = ProductDetailsState(productState, pinInput?.let { input ->
            ProductDetailsInteraction.PinValidation(request = input)
        } ?: dialogState?.let { state ->
            ProductDetailsInteraction.Dialog(dialog = state)
        })
        // Shown on the main thread: the plan's details and the status arrive on the tasks' threads.
        postWithView {
            updateState(state)
        }
    }

    override fun onPlanSelected(plan: PlanItem) {
        if (SessionState.isLoggedIn()) {
            // Reselecting the current plan does nothing, so its details are not fetched again.
            if (selectedPlanId != plan.id) {
                selectedPlanId = plan.id
                // Dropped so that the next view update does not show the previous plan's payment
                // methods.
                planDetails = null
                // The task is keyed by GetPlanDetails, the same key that clearSelection and
                // onPaymentMethodClick cancel.
                taskExecutor.launchAlive(GetPlanDetails, ConflictResolvingStrategy.KEEP_LAST) {
                    OfflineHandler.execute {
                        planDetails = GetPlanDetails.load(plan)
                        updateView()
                    }
                }
            }
        } else {
            // A signed-out user is sent to sign in and no selection is stored.
            withView {
                getRouter().signIn()
            }
        }
    }

    /**
     * Does nothing until the product has loaded.
     */
    override fun onContentInfoClick() {
        (productInfoState as? ContentState.Loaded<ProductInfo>)?.data?.let { productInfo ->
            withView {
                getRouter().showProductDetailsInfo(
                    productInfo.id
                )
            }
        }
    }

    override fun onPlanFocusGain(plan: PlanItem) {
        // Conflicts are only looked up for a signed-in user; otherwise planConflicts keeps its
        // last value.
        if (!SessionState.isLoggedIn()) {
            return
        }

        taskExecutor.launchInView(conflictsHelper) {
            OfflineHandler.execute {
                // The focused plan is wrapped as a SubscriptionPlan from its id and name, and the
                // returned names replace the previous list.
                setPlanConflicts(conflictsHelper.getConflictingPlanNames(PaymentPlan.SubscriptionPlan(plan.id, plan.name)))
            }
        }
    }

    /**
     * Returns true when a selection existed and was cleared, false when there was nothing to
     * clear. The pending details task is cancelled first so it cannot write planDetails after the
     * reset.
     */
    fun clearSelection(): Boolean {
        return if (selectedPlanId != null) {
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
        // Needs the loaded product and a selectedPlanId matching one of its plans; otherwise the
        // click is ignored.
        val productInfo = (productInfoState as? ContentState.Loaded<ProductInfo>)?.data ?: return
        val selectedPlan = productInfo.plans.plans.find { it.id == selectedPlanId }
        if (selectedPlan != null) {
            // A still-running details load is cancelled so it cannot replace planDetails while the
            // purchase runs.
            taskExecutor.cancelTasks(GetPlanDetails)
            taskExecutor.launchAlive(purchaseHelper, ConflictResolvingStrategy.KEEP_FIRST) {
                val product = ProductItem(
                    id = productInfo.id,
                    name = productInfo.product.name,
                    plans = productInfo.plans.plans
                )
                purchaseHelper.subscribe(
                    item = product,
                    plan = selectedPlan,
                    promoCode = promoCode,
                    conflictsAccepted = false,
                    aliasShown = false,
                    // The plans are on this screen, so the details count as shown.
                    fullNameFilled = true,
                    paymentMethod = method,
                    onCompleted = {
                        if (isEditable) {
                            // Cleared without a view update, as the screen is closed right after;
                            // when isEditable is false the state is left as it is.
                            planDetails = null
                            selectedPlanId = null
                            withView { onClose() }
                        }
                    }
                )
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Pushes the current state at once, so a reattached view shows what was loaded before the
        // status stream emits.
        updateView()

        // The status stream is collected only while attached and starts again on each attach, with
        // every emission replacing productStatus.
        runWhileViewAttached {
            OfflineHandler.executeOrHandleOffline(
                onOfflineDetected = {
                    productStatus = ContentState.Offline
                    updateView()
                },
                action = {
                    productRepository.observeProductStatus(productId).toFlow().collect {
                        productStatus = ContentState.Loaded(it)
                        updateView()
                    }
                }
            )
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // The helper's conflict cache is dropped on detach, so lookups after the next attach are
        // not served from it.
        conflictsHelper.clearCache()
    }

    override fun onUnsubscribeClick() {
        ((productStatus as? ContentState.Loaded<ProductStatus>)?.data as? ProductStatus.Subscribed)
            ?.let { status ->
                taskExecutor.launchAlive(unsubscriptionHelper, ConflictResolvingStrategy.KEEP_LAST) {
                    // Reached only when the status is loaded and Subscribed, and the helper
                    // reports its dialogs back through dialogState.
                    unsubscriptionHelper.unsubscribe(status.subscription)
                }
            }
    }
}
