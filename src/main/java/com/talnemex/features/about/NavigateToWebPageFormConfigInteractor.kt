package com.talnemex.features.about

import com.talnemex.utils.ConfigManager
import com.talnemex.utils.OfflineModeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens a web page whose address the client's config gives. Offline, it reports the lost
 * connection instead; a page the config leaves empty opens nothing.
 */
class NavigateToWebPageFormConfigInteractor(
    private val onNoInternetConnection: () -> Unit,
    private val onNavigateTo: (String) -> Unit
) {
    /** The config's web pages. */
    class WebPages(val privacyPolicyUrl: String?, val userAgreementUrl: String?)

    suspend fun navigate(page: WebPages.() -> String?) {
        if (OfflineModeManager.isOffline()) {
            onNoInternetConnection()
            return
        }
        val config = withContext(Dispatchers.IO) { ConfigManager.configAsync().toBlocking().first() }
        val pages = WebPages(
            privacyPolicyUrl = config.privacyPath.takeIf { it.isNotBlank() },
            userAgreementUrl = config.eulaPath.takeIf { it.isNotBlank() }
        )
        pages.page()?.let(onNavigateTo)
    }
}
