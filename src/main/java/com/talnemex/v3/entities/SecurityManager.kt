package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.v3.dto.SecuritySettingsDto
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

/** The account's security settings as last read from the backend; observers see every change. */
object SecurityManager {
    private val settingsSubject: BehaviorSubject<SecuritySettings> = BehaviorSubject.create()

    /** The known settings, or the backend's when none were read yet. */
    @get:JvmName("securitySettings")
    val securitySettings: Single<SecuritySettings>
        get() = getSecuritySettings()

    fun getSecuritySettings(): Single<SecuritySettings> =
        settingsSubject.value?.let { Single.just(it) } ?: load()

    fun observeSecuritySettings(): Observable<SecuritySettings> =
        getSecuritySettings().toObservable().switchMap { settingsSubject.asObservable() }.distinctUntilChanged()

    /** The settings changed on the backend (e.g. the PIN was created or dropped): read them again. */
    fun onSecuritySettingsChanged() {
        load().subscribe({}, {})
    }

    fun changeParentalControl(enabled: Boolean): Completable =
        ApiUser().changeParentalControl(enabled).map { SecuritySettings(it) }
            .doOnSuccess { settingsSubject.onNext(it) }
            .toCompletable()

    private fun load(): Single<SecuritySettings> =
        ApiUser().securitySettings().map { SecuritySettings(it) }.doOnSuccess { settingsSubject.onNext(it) }
}

data class SecuritySettings(
    val pinEnabled: Boolean,
    val parentalControlEnabled: Boolean,
    val securityOptionIds: List<String>
) {
    constructor(dto: SecuritySettingsDto) : this(dto.securityPinEnabled, dto.parentalControl, dto.securityOptionIds.orEmpty())

    val pinCodeEnabled: Boolean get() = pinEnabled
}

object Security {
    /** Where the PIN is asked for, by the ids the backend lists in the account's security options. */
    enum class SecurityOption(val id: String) {
        AppStart("app_start")
    }
}

object ErrorCodes {
    const val PIN_WRONG = "security_pin_wrong"
}
