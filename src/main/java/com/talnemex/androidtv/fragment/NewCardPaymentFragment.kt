/*
 * Runs the page for paying with a new card. The presenter is built from the IndirectPaymentItem in
 * the arguments. The NewCardPaymentView gets the layout's web view, plan details, error, loading
 * and completion layouts. The view also gets a close action, and the same action is registered as
 * the activity's back-press handler. Pressing back and ending the flow therefore both close the
 * page the same way.
 */
package com.talnemex.androidtv.fragment

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.talnemex.app.navigation.CloseCallback
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpFragment
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.presenter.NewCardPaymentPresenter
import com.talnemex.v3.view.NewCardPaymentView

class NewCardPaymentFragment : MvpFragment<NewCardPaymentPresenter, NewCardPaymentView>() {
    override fun getLayoutRes(): Int = R.layout.fragment_new_card_payment

    /**
     * "item" is required. If it is missing or not an IndirectPaymentItem, the !! throws a
     * NullPointerException when the presenter is created.
     */
    override fun createPresenter(): NewCardPaymentPresenter {
        val paymentItem = arguments?.getSerializable("item") as? IndirectPaymentItem

        return NewCardPaymentPresenter(paymentItem!!)
    }

    override fun createMvpView(view: View, activity: FragmentActivity): NewCardPaymentView {
        // In the finish branch, close checks isFinishing first, so calling it again on an activity
        // that is already finishing does nothing more.
        return NewCardPaymentView(
                web = view.findViewById(R.id.webView),
                productName = view.findViewById(R.id.planName),
                productPrice = view.findViewById(R.id.planPrice),
                productPeriod = view.findViewById(R.id.subscriptionPeriod),
                errorLayout = view.findViewById(R.id.errorLayout),
                retryButton = view.findViewById(R.id.retryButton),
                noInternetStub = view.findViewById(R.id.noInternetStub),
                completeLayout = view.findViewById(R.id.completeLayout),
                chargeDetails = view.findViewById(R.id.chargeDetails),
                trialDetails = view.findViewById(R.id.trialDetails),
                mainLayout = view.findViewById(R.id.mainLayout),
                loadingInfo = view.findViewById(R.id.loadingMessage),
                loadingLayout = view.findViewById(R.id.loadingLayout),
                // Lets the activity close itself if it can, otherwise finishes it
                close = { if (activity is CloseCallback) activity.close() else if (!activity.isFinishing) activity.finish() }
        ).also { page ->
            // Leaving the page closes it as the payment flow closes it.
            activity.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                // While this callback is enabled, the back press is consumed here and the
                // dispatcher's default back handling does not run. Because the fragment is the
                // lifecycle owner, the callback is removed when the fragment is destroyed.
                override fun handleOnBackPressed() = page.close()
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
