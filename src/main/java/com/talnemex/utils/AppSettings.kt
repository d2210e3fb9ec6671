package com.talnemex.utils

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.AuthConfigItem
import java.util.concurrent.TimeUnit

/** Settings of the app: its resources, and the backend's sign-in settings. */
object AppSettings {

    /** Length limits of the sign-in fields. */
    class Limits(private val passwordMin: Int, private val usernameSuggestion: String) {
        fun getPasswordMin(): Int = passwordMin

        /** What an empty or too short username field is prefilled with. */
        fun getUsernameSuggestion(): String = usernameSuggestion
    }

    private val resources get() = TvApplication.getInstance().resources

    @JvmStatic
    fun getInstance() = this

    fun getLimits(): Limits = Limits(getMinPasswordLength(), "+")

    fun getMinPasswordLength(): Int = resources.getInteger(R.integer.password_min_length)

    /**
     * The backend's settings (GET /v1/auth_config.json, kept by [AuthConfigManager] once loaded);
     * while they cannot be had, the app's own: the simple form with the password-by-SMS flow.
     */
    fun getAuthConfig(): AuthConfigItem =
        runCatching { AuthConfigManager.getConfig().timeout(LOAD_TIMEOUT_S, TimeUnit.SECONDS).toBlocking().value() }
            .getOrNull()
            ?: AuthConfigItem(
                loginFormType = if (resources.getBoolean(R.bool.use_password_by_sms_flow))
                    AuthConfigItem.LoginFormType.IMPLICIT else AuthConfigItem.LoginFormType.DEFAULT,
                authType = AuthConfigItem.AuthType.USERNAME,
                usernameFormat = null,
                passwordMinLength = getMinPasswordLength(),
                passwordMaxLength = AuthConfigItem.DEFAULT_PASSWORD_MAX_LENGTH
            )

    private const val LOAD_TIMEOUT_S = 2L

    /** The id the server gave this device; empty while it cannot be had. */
    fun getDeviceId(): String = runCatching { com.talnemex.api.ApiStatus.instance.deviceId() }.getOrNull().orEmpty()
}
