/*
 * Acts as the view of PromoCodePagePresenter. The fragment keeps the code, error and loading state
 * in fields. Each presenter callback updates one field and rebuilds both actions through
 * showActions. Activation is asked of the presenter either by submitting the input or by the
 * button, which uses the last typed code.
 */
package com.talnemex.androidtv.fragment

import android.os.Bundle
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.v3.contract.PromoCodePage
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.presenter.PromoCodePagePresenter

/** The promo code step: the code and Activate; a code the server knows opens its products, another is refused. */
class PromoCodeFragment : GuidedStepFragment(), PromoCodePage.View {
    private lateinit var presenter: PromoCodePagePresenter
    /**
     * Updated on every keystroke without a redraw, so the button activates what is typed even
     * before a submit.
     */
    private var code = ""
    private var error: CharSequence? = null
    private var loading = false

    override fun onStepCreated(args: Bundle) {
        holder.setContent(title = getString(R.string.promo))
        // The code from the arguments, or an empty one when absent, seeds the presenter.
        // attachView runs only after the lateinit field is assigned, because onDestroyView and the
        // action clicks read it.
        presenter = PromoCodePagePresenter(args.getString("promo_code").orEmpty())
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        presenter.destroy()
        super.onDestroyView()
    }

    private fun showActions() = setActions(listOf(
        GuidedAction.TextInput("code", code, error = error, onSubmit = { presenter.activate(it) }, onTextChanged = { code = it }),
        GuidedAction.Simple(getString(R.string.activate_promo), loading = loading, onClick = { presenter.activate(code) })
    ))

    override fun showCode(code: String) {
        this.code = code
        showActions()
    }

    override fun showProgress(show: Boolean) {
        loading = show
        showActions()
    }

    override fun showError(errorRes: Int) {
        // Only this method sets error, so once set it stays under the input through later redraws.
        error = getString(errorRes)
        showActions()
    }

    override fun showPromoProducts(promo: PromoCodeItem) = router.showPromoProducts(promo)
}
