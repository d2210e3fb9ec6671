/*
 * Fetches the auth configuration, maps it to a model and shows it to the attached view as a EULA,
 * while acceptance is written to the shared EulaStateHolder flag. The mapped config is cached, so
 * later attaches skip the fetch.
 */
package com.talnemex.leanback.presneters

import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.leanback.contract.EulaAcceptanceCallbacks
import com.talnemex.leanback.contract.EulaView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.AuthConfigMapper
import com.talnemex.utils.AuthConfigModel
import com.talnemex.utils.EulaStateHolder
import rx.android.schedulers.AndroidSchedulers

class EulaAcceptancePresenter : MvpPresenter<EulaView>(), EulaAcceptanceCallbacks {
    private var config: AuthConfigModel? = null

    override fun onViewAttached() {
        super.onViewAttached()
        // A second attach while the first fetch is still pending sees null and starts another
        // fetch.
        if (config == null) {
            AuthConfigManager.getConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    config = AuthConfigMapper.getInstance().map(it)
                    showEula()
                }
        } else {
            showEula()
        }
    }

    override fun onEulaAccepted() {
        EulaStateHolder.eulaAccepted.value = true
    }

    private fun showEula() {
        config?.let { getView()?.showEula(it) }
    }
}
