package com.talnemex.androidtv.screens.productDetails

import com.talnemex.api.SessionState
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
import com.talnemex.kotlin.extensions.rx.asFlow
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.v3.items.Loadable
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import kotlinx.coroutines.flow.collect

class ProductDetailsPresenter(
    private val promoCode: PromoCodeItem?,
    private val isEditable: Boolean,
    private val getProduct: ProductSource,
    private val productId: String,
) : MvpPresenter<ProductDetailsView>(), ProductDetailsActions {
    private val productRepository = ProductRepository()
    private var productInfoState: Loadable<ProductInfo> = Loadable.loading()
    private var productStatus: Loadable<ProductStatus> = Loadable.loading()
    private var planDetails: PlanDetails? = null
    private var selectedPlanId: String? = null
    private var dialogState: AlertDialogState? = null
    private var pinInput: PinCodeValidationHelper.PinInput? = null

    private var planConflicts: List<String> = emptyList()

    private val conflictsHelper = GetPlanConflicts()

    private val pinCodeHelper = PinCodeValidationHelper(
        interactor = presenterScope,
        setPinInput = {
            pinInput = it
            updateView()
        },
        onFailure = {
            runWithView { v -> v.router.goBack() }
        }
    )

    private val purchaseHelper = PurchaseHelper(
        interactor = viewScope,
        pinCodeHelper = pinCodeHelper,
        setAlertDialogState = {
            dialogState = it
            updateView()
        },
        onPaymentComplete = { callback ->
            runWithView { callback(it.router) }
        }
    )

    private val unsubscriptionHelper = UnsubscriptionHelper(
        interactor = viewScope,
        setAlertDialogState = {
            dialogState = it
            updateView()
        },
        onPaymentComplete = { callback ->
            runWithView { callback(it.router) }
        }
    )

    init {
        launchTask {
            // If the device is offline, the info becomes an offline state instead of loading.
            OfflineHandler.executeOrHandleOffline(
                onOfflineDetected = {
                    productInfoState = Loadable.offline()
                    updateView()
                },
                action = {
                    val productInfo = getProduct.load().await()
                    productInfoState = Loadable.loaded(productInfo)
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
        // The product state is loaded only when both the product info and the status are loaded;
        // otherwise it carries whichever of the two is still loading or offline.
        val productState = Loadable.combine(productInfoState, productStatus) { info, status ->
            ProductData(
                info,
                when (status) {
                    is ProductStatus.Subscribed -> ProductDetailsContent.Subscribed(status.subscription)
                    is ProductStatus.SelectedPlan -> {
                        // If the selected plan id is not among this product's subscription plans,
                        // the content is null.
                        info.plans.subscriptionPlans.find { it.id == status.planId }
                            ?.let { ProductDetailsContent.Plan(it) }
                    }
                    // Payment methods are shown once details of the selected plan are loaded
                    is ProductStatus.Failure -> planDetails?.let {
                        ProductDetailsContent.PaymentMethods(it.paymentMethods)
                    } ?: ProductDetailsContent.PlanError(
                        plans = info.plans,
                        error = status.error,
                        planConflicts = planConflicts
                    )
                }
            )
        }
        // The pin dialog takes precedence over the alert dialog
        val state = ProductScreenState(productState, pinInput?.let { input ->
            ProductDialog.PinDialog(pinInput = input)
        } ?: dialogState?.let { state ->
            ProductDialog.StateDialog(state = state)
        })
        runWithView {
            it.showState(state)
        }
    }

    override fun onPlanSelected(plan: PaymentPlan.SubscriptionPlan) {
        if (SessionState.isLoggedIn()) {
            // Selecting the plan already selected does nothing, so its details are not loaded
            // again. Clearing planDetails keeps the previous plan's payment methods from showing
            // while the new ones load.
            if (selectedPlanId != plan.id) {
                selectedPlanId = plan.id
                planDetails = null
                // The task is keyed by GetPlanDetails so that clearSelection and
                // onPaymentMethodClick can cancel it by the same key.
                launchTask(GetPlanDetails) {
                    OfflineHandler.execute {
                        planDetails = GetPlanDetails.load(plan)
                        updateView()
                    }
                }
            }
        } else {
            runWithView {
                it.router.openSignIn()
            }
        }
    }

    override fun onContentInfoClick() {
        (productInfoState as? Loadable.Loaded<ProductInfo>)?.value?.let { productInfo ->
            runWithView {
                it.router.showContentInfo(
                    NamedItem(
                        id = productInfo.id,
                        name = productInfo.product.name
                    )
                )
            }
        }
    }

    override fun onPlanFocusGain(plan: PaymentPlan.SubscriptionPlan) {
        // Plan conflicts are looked up only for a signed-in session.
        if (!SessionState.isLoggedIn()) {
            return
        }

        launchTaskWhileViewAttached(conflictsHelper) {
            OfflineHandler.execute {
                setPlanConflicts(conflictsHelper.getConflictingPlanNames(plan))
            }
        }
    }

    /**
     * Returns true only when a selection was cleared, and false when there was nothing to clear.
     */
    fun clearSelection(): Boolean {
        return if (selectedPlanId != null) {
            // A load still running must be cancelled first, or it could fill planDetails again
            // after the selection is cleared.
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
        // Clicks before the product info has loaded are ignored.
        val productInfo = (productInfoState as? Loadable.Loaded<ProductInfo>)?.value ?: return
        val selectedPlan = productInfo.plans.subscriptionPlans.find { it.id == selectedPlanId }
        // Nothing happens unless a selected plan id matches one of the product's plans.
        if (selectedPlan != null) {
            // Stops any plan-details load so it cannot update the screen in the middle of a
            // purchase.
            cancelTask(GetPlanDetails)
            // With KEEP_FIRST, a purchase already running under this key is kept, not restarted,
            // by a repeated click.
            startTask(purchaseHelper, ConflictResolvingStrategy.KEEP_FIRST) {
                val product = ProductItem(
                    id = productInfo.id,
                    name = productInfo.product.name,
                    plans = productInfo.plans
                )
                purchaseHelper.purchase(
                    product = product,
                    selectedPlan = selectedPlan,
                    promoCode = promoCode,
                    onCreated = true,
                    onSuccess = true,
                    onFailed = true,
                    paymentMethod = method,
                    onPaymentComplete = {
                        if (isEditable) {
                            // Only an editable screen resets its selection and closes after
                            // payment.
                            planDetails = null
                            selectedPlanId = null
                            runWithView { it.close() }
                        }
                    }
                )
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Shows the stored state right away, before the status stream emits anything.
        updateView()

        // The status is observed only while a view is attached. Each emission replaces
        // productStatus and redraws the screen.
        launchTaskWhileViewAttached {
            OfflineHandler.executeOrHandleOffline(
                onOfflineDetected = {
                    productStatus = Loadable.offline()
                    updateView()
                },
                action = {
                    productRepository.observeProductStatus(productId).asFlow().collect {
                        productStatus = Loadable.Loaded(it)
                        updateView()
                    }
                }
            )
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // The conflict results are dropped on detach, so they are fetched again after the next
        // attach.
        conflictsHelper.clearCache()
    }

    override fun onUnsubscribeClick() {
        ((productStatus as? Loadable.Loaded<ProductStatus>)?.value as? ProductStatus.Subscribed)
            ?.let { status ->
                launchTask(unsubscriptionHelper) {
                    // Unsubscribing is possible only once a Subscribed status has loaded.
                    unsubscriptionHelper.unsubscribe(status.subscription)
                }
            }
    }
}
