/*
 * Shows how a purchase ended by collecting the product's status stream while the step's coroutine
 * runs. Each emitted status rewrites the message under the product's name. The done action is made
 * once and set again on every status, so the user can leave in any state.
 */
package com.talnemex.androidtv.fragment

import android.os.Bundle
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.features.products.ProductRepository
import com.talnemex.features.products.ProductStatus
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.leanback.R
import com.talnemex.v3.items.ProductItem
import kotlinx.coroutines.flow.collect

/** Where the payment for the "product" stands: subscribed, still being processed, or failed. */
class PaymentResultFragment : GuidedStepFragment() {
    override fun onStepCreated(args: Bundle) {
        val product = args.getSerializable("product") as ProductItem
        val done = GuidedAction.Simple(title = getString(R.string.done), onClick = { finishFlow() })
        launchStep {
            // Every status redraws the step, so a pending payment that becomes subscribed replaces
            // its message in place. A failure without its own error falls back to the generic
            // error text.
            ProductRepository().observeProductStatus(product.id).toFlow().collect { status ->
                val message = when (status) {
                    is ProductStatus.Subscribed -> getString(R.string.subscribed)
                    is ProductStatus.SelectedPlan -> getString(R.string.payment_pending)
                    is ProductStatus.Failure -> status.error?.formatMessage(resources) ?: getString(R.string.error)
                }
                holder.setContent(title = product.name, description = message)
                setActions(listOf(done))
            }
        }
    }
}
