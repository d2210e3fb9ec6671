/*
 * One FAQ tab for a platform: newInstance stores the platform string under "item" in the
 * arguments, and createPresenter reads it back for FaqTabPresenter, while the view wraps a loading
 * indicator, the questions list and an activity-bound router.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import android.view.View
import com.talnemex.mvp.MvpFragment
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.FaqTab
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FaqTabPresenter
import com.talnemex.v3.view.FaqTabView

class FaqTabFragment : MvpFragment<FaqTabPresenter, FaqTab.View>() {
    private val layoutRes = R.layout.fragment_faq_tab
    override fun getLayoutRes() = layoutRes

    /**
     * There is no !! here, so a fragment built without newInstance passes null to the presenter
     * instead of throwing.
     */
    override fun createPresenter() = FaqTabPresenter(arguments?.getString("item"))

    override fun createMvpView(view: View, activity: FragmentActivity) = FaqTabView(
            view.findViewById(R.id.loadingIndicator),
            view.findViewById(R.id.questionsList),
            RouterImpl(activity)
    )

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The value goes into the arguments bundle because Android recreates fragments through the
         * no-argument constructor and restores their arguments.
         */
        fun newInstance(platform: String): FaqTabFragment {
            val fragment = FaqTabFragment()
            val args = Bundle()
            args.putString("item", platform)
            fragment.arguments = args
            return fragment
        }
    }
}
