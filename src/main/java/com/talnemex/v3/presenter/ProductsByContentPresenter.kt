/*
 * Shows one content item and the products tied to it, and re-renders the product list each time
 * the interactor emits while the view is attached. Requests to see product details or to pay are
 * not handled here. They are handed to a child payment flow presenter.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ProductsByContent
import com.talnemex.v3.interactors.products.ObserveProductsByContentInteractor
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams

class ProductsByContentPresenter(private var content: PlayableContentInfo) : MvpPresenter<ProductsByContent.View>(), ProductsByContent.Presenter {

    /**
     * The child presenter is paired with the view's paymentFlow, so it does the detail and
     * purchase work that this presenter only forwards.
     */
    private val paymentFlowPresenter = bindChild(PaymentFlowPresenter(), { paymentFlow })
    private val observeProducts = ObserveProductsByContentInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showContentInfo(content.content)
        runWhileViewAttached(
                observeProducts.toTask(content, onNext = { products ->
                    view?.showProducts(products)
                })
        )
    }

    override fun showDetails(product: ProductItem) {
        paymentFlowPresenter.showDetails(product)
    }

    override fun startPaymentFlow(product: ProductItem) {
        paymentFlowPresenter.startPaymentFlow(ProductPaymentParams(product))
    }
}
