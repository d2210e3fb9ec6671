package com.talnemex.cache

import com.talnemex.api.ApiUser
import com.talnemex.api.TokenAuthenticator
import com.talnemex.v3.items.ProfileItem
import rx.Completable
import rx.Observable
import rx.Single
import rx.functions.Func1
import rx.subjects.BehaviorSubject

/**
 * The current profile, loaded once and kept until invalidated (sign in, sign out, profile switch).
 * Observers get the kept profile and every later one. The adult answer is kept per profile.
 */
object ProfileCache {

    @JvmStatic
    val instance: ProfileCache
        get() = this

    /** The age the adult check asks about. */
    const val adultMinAge = 18

    private class Holder(val profile: ProfileItem?)

    private val current = BehaviorSubject.create<Holder>()
    private var valid: Holder? = null
    private var loading: Single<ProfileItem?>? = null
    private val adultByProfile = HashMap<String, Boolean>()
    private val adultChanges = BehaviorSubject.create(Unit)

    /** The current profile, or null when no user is signed in. */
    @JvmStatic
    fun getCurrentProfile(): Single<ProfileItem?> = synchronized(this) {
        valid?.let { return Single.just(it.profile) }
        loading ?: load().also { loading = it }
    }

    private fun load(): Single<ProfileItem?> {
        val request: Single<ProfileItem?> = if (TokenAuthenticator.getInstance().isUserAuthorized) {
            ApiUser().currentProfile.toSingle().map { ProfileItem.fromData(it.data).copy(isCurrent = true) }
        } else {
            Single.just(null)
        }
        lateinit var result: Single<ProfileItem?>
        result = request
            .doOnSuccess { synchronized(this) { if (loading === result) put(it) } }
            .doOnError { synchronized(this) { if (loading === result) loading = null } }
            .cache()
        return result
    }

    private fun put(profile: ProfileItem?) = synchronized(this) {
        loading = null
        valid = Holder(profile)
        current.onNext(valid)
    }

    /** Drops the kept profile at once; the next read loads it again. */
    @JvmStatic
    fun invalidate(): Completable {
        synchronized(this) {
            loading = null
            valid = null
            if (current.hasObservers()) {
                getCurrentProfile().subscribe({}, {})
            }
        }
        return Completable.complete()
    }

    /** Replaces the kept profile with an edited one. */
    @JvmStatic
    fun updateProfileInfo(profile: ProfileItem) = put(profile.copy(isCurrent = true))

    /** The current profile and every later one. */
    @JvmStatic
    fun observeCurrentProfile(): Observable<ProfileItem?> =
        getCurrentProfile().toObservable()
            .concatWith(current.skip(1).map { it.profile })

    /** Updates of the kept profile after the one present now. */
    @JvmStatic
    fun profileUpdates(): Observable<ProfileItem?> = Observable.defer {
        current.skip(if (current.hasValue()) 1 else 0).map { it.profile }
    }

    /** Emits when another profile (or none) becomes current. */
    @JvmStatic
    fun observeCurrentProfileChanged(): Observable<ProfileItem?> =
        observeCurrentProfile().distinctUntilChanged(Func1<ProfileItem?, String?> { it?.id }).skip(1)

    /** The adult answer of the current profile: true, false, or null when not asked yet. */
    @JvmStatic
    fun observeAdult(): Observable<Boolean?> =
        Observable.combineLatest(observeCurrentProfile(), adultChanges) { profile, _ ->
            profile?.id?.let { synchronized(this) { adultByProfile[it] } }
        }.distinctUntilChanged()

    @JvmStatic
    fun setAdult(adult: Boolean) {
        val id = valid?.profile?.id ?: return
        synchronized(this) { adultByProfile[id] = adult }
        adultChanges.onNext(Unit)
    }

    @JvmStatic
    fun setAdultConfirmed(confirmed: Boolean) = setAdult(confirmed)

    /** Whether the current profile has messages waiting in the UI; null until known. */
    private var hasUiMessages: Boolean? = null

    /** Forgets the messages flag, as after a profile switch. */
    @JvmStatic
    fun invalidateHasUiMessages(): Completable = Completable.fromAction { synchronized(this) { hasUiMessages = null } }

    /** The messages flag; no message has been received for a profile that was just loaded. */
    @JvmStatic
    fun getHasUiMessages(): Single<Boolean> = Single.fromCallable { synchronized(this) { hasUiMessages ?: false } }

    @JvmStatic
    fun setHasUiMessages(value: Boolean) = synchronized(this) { hasUiMessages = value }
}
