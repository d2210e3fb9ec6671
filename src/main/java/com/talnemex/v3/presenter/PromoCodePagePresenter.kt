/*
 * On attach, fills the field with the initial code. activate rejects a blank code at once;
 * otherwise it asks the server with the trimmed code and shows progress until the reply. A found
 * code is passed on as a PromoCodeItem.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.HttpError
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.PromoCodePage
import com.talnemex.v3.dto.subscriptions.PromoCodeDto
import com.talnemex.v3.items.PromoCodeItem

/** Checks the typed promo code with the server; a code it doesn't know is refused. */
class PromoCodePagePresenter(private val initialCode: String) : MvpPresenter<PromoCodePage.View>(), PromoCodePage.Presenter {
    override fun onViewAttached() {
        super.onViewAttached()
        viewContract?.showCode(initialCode)
    }

    override fun activate(code: String) {
        if (code.isBlank()) {
            viewContract?.showError(R.string.promo_code_empty)
            return
        }
        viewContract?.showProgress(true)
        // An HttpError with status -1 shows the no-connection message; every other failure reads
        // as an unknown code.
        runWhileViewAttached(ApiSubscriptions().getPromoCode(code.trim()).toTask({
            viewContract?.showProgress(false)
            viewContract?.showError(
                if (it is HttpError && it.hasStatus(-1)) R.string.no_internet_connection else R.string.promo_code_not_found
            )
        }) {
            viewContract?.showProgress(false)
            viewContract?.showPromoProducts(toItem(it))
        })
    }

    /**
     * Only the type free_access gives a free-access promo; any other type, an unknown one
     * included, becomes a discount.
     */
    private fun toItem(dto: PromoCodeDto) = PromoCodeItem(
        dto.id,
        dto.code,
        if (dto.type == "free_access") PromoCodeItem.PromoItemType.FREE_ACCESS_PROMO else PromoCodeItem.PromoItemType.DISCOUNT_PROMO,
        dto.discount
    )
}
