/*
 * Manages a single floating HUD player: it lazily binds to HudPlayerService, remembers the current
 * HudContext and asks the service to open its view once both are available. showHUD must store the
 * context before binding, because the binding completes asynchronously in onServiceConnected,
 * which then calls activateHud. The READ_PHONE_STATE permission flow is built from Rx observables
 * that each emit exactly one boolean and then complete. The context is later either taken back
 * with captureHudPlayer, released with closeHudAndReleasePlayer, or refreshed by the service
 * through onCloseHud, which also saves the playback position.
 */
package com.talnemex.libhud

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.support.v7.app.AlertDialog
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.app.Analytics
import com.talnemex.utils.PermissionUtil
import com.talnemex.utils.PreferenceUtil
import com.talnemex.tv.player.TalneMexMediaPlayer
import com.talnemex.tv.player.PlayerUtils
import com.talnemex.utils.LogTv
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.tbruyelle.rxpermissions.RxPermissions
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

object HudPlayer : ForegroundBackgroundSwitchHandler.Callback, HudPlayerService.OnHUDListener {

    /**
     * Set only when the service connects and cleared when it disconnects; while null, every safe
     * call on it is skipped.
     */
    private var hud: HudPlayerService? = null
    private var hudContext: HudContext? = null

    init {
        // Registered once, when the object is first accessed, so that onBackground can reach an
        // open HUD.
        ForegroundBackgroundSwitchHandler.getInstance().addCallback(this)
    }

    private val hudConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            try {
                LogTv.d(this, "HUD service connected")
                // A binder of another type ends in the empty catch below, so hud stays null and no
                // view is opened.
                val service = (binder as? HudPlayerService.HUDBinder)?.service
                        ?: throw TypeCastException(
                                "null cannot be cast to non-null type com.talnemex.libhud.HudPlayerService"
                        )
                service.setListener(this@HudPlayer)
                hud = service
                activateHud()
            } catch (e: Throwable) {
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            LogTv.d(this, "onServiceDisconnected")
            hud = null
        }
    }

    private fun bindHud(context: Context) {
        context.applicationContext.bindService(Intent(context.applicationContext, HudPlayerService::class.java), hudConnection, Context.BIND_AUTO_CREATE)
    }

    fun showHUD(hudContext: HudContext) {
        LogTv.d(this, "showHUD")
        // While a HUD is already open, the new context is ignored rather than replacing the
        // current one.
        if (isHudActive()) {
            return
        }
        this.hudContext = hudContext

        // On the first call this only binds; the view is opened later from onServiceConnected.
        if (hud == null) {
            bindHud(ApplicationBase.getInstance())
        } else {
            activateHud()
        }
    }

    /**
     * Emits true at once if the permission is already held; otherwise it emits the result of the
     * dialog and request chain, with errors turned into false.
     */
    fun requestHudPermissionsIfNeeded(activity: Activity): Observable<Boolean> {
        val permission = Manifest.permission.READ_PHONE_STATE
        return if (PermissionUtil.hasPermission(activity, permission)) {
            Observable.just(true)
        } else {
            Observable.create<Boolean> { subscriber ->
                RxPermissions(activity).shouldShowRequestPermissionRationale(activity, permission).subscribe({ needShowRationale ->
                    if (needShowRationale == null) {
                        // On a null value nothing is emitted, so the subscriber is never
                        // completed.
                        return@subscribe
                    }

                    var showRationale = needShowRationale
                    // The preference defaults to true, so the first request always shows the
                    // rationale: with needShowRationale false and the stored flag true, the else
                    // branch runs, shows the rationale and stores false. On later calls with
                    // false, the permission is requested directly.
                    val requestShown = PreferenceUtil.getBool(forcePermissionRationale, true)
                    if (!showRationale && !requestShown) {
                        showRationale = false
                    } else {
                        PreferenceUtil.putBool(forcePermissionRationale, false)
                        showRationale = true
                    }
                    if (showRationale) {
                        showHudRationale(activity, subscriber)
                    } else {
                        showHudPermissions(activity, subscriber)
                    }
                }, handleError(subscriber))
            }
        }
    }

    private fun showHudPermissions(activity: Activity, subscriber: Subscriber<in Boolean>) {
        showHudPermissions(activity).subscribe({ result ->
            notifySubscriber(subscriber, result)
        }, handleError(subscriber))
    }

    private fun showHudRationale(activity: Activity, subscriber: Subscriber<in Boolean>) {
        // The rationale's result is ignored; closing it with OK always leads to the permission
        // request.
        showHudRationale(activity).subscribe({ result ->
            showHudPermissions(activity, subscriber)
        }, handleError(subscriber))
    }

    fun activateHud() {
        val context = hudContext
        if (context != null) {
            try {
                hud?.openView(context)
            } catch (e: Throwable) {
                LogTv.e(this, e)
            }

            // Sent even when openView threw or hud is still null.
            Analytics.sendAction(
                    "Player",
                    "Show HUD",
                    sourceId, 0L
            )

            if (context.needMinimizeApplicationOnHudStart) {
                // Sends the app to the home screen so that only the HUD stays visible.
                LastStartedActivityLink.getActivity()?.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
            }
        }
    }

    fun isHudActive(): Boolean {
        return hud?.isOpened ?: false
    }

    fun isOpenTimeoutActive(): Boolean {
        return hud?.let {
            it.isOpened && it.isOpenTimeoutActive
        }
                ?: false
    }

    val hasHudPlayer: Boolean
        get() = hudContext?.player != null

    val sourceId: String?
        get() = hudContext?.source?.id

    /**
     * Closes the view first and then hands the player to the caller; clearing hudContext stops
     * hasHudPlayer and closeHudAndReleasePlayer from seeing it again. Returns null when no context
     * is stored.
     */
    fun captureHudPlayer(): TalneMexMediaPlayer? {
        if (isHudActive()) {
            try {
                hud?.closeView(false)
            } catch (e: Throwable) {
            }
        }
        var player: TalneMexMediaPlayer? = null
        if (hudContext != null) {
            player = hudContext?.capturePlayer()
            hudContext = null
        }
        return player
    }

    fun closeHudAndReleasePlayer() {
        LogTv.d(this, "closeHudAndReleasePlayer")
        try {
            hud?.closeView()
        } catch (e: Throwable) {
        }

        // Unlike captureHudPlayer, this leaves hudContext set and releases whatever capturePlayer
        // returns.
        PlayerUtils.releasePlayerInstance(hudContext?.capturePlayer())
    }

    fun returnToPlayback() {
        hud?.returnToPlayback()
    }

    override fun onCloseHud(hudContext: HudContext?) {
        if (hudContext == null) {
            return
        }
        // The context is kept so a later captureHudPlayer can take over the player.
        this.hudContext = hudContext
        // A position is saved only when it is non-negative and the duration is positive; for
        // example, position 30000 with duration 0 is not stored.
        if (hudContext.playbackPosition >= 0 && hudContext.vodDuration > 0) {
            PlayerUtils.putPlaybackToStorage(
                    hudContext.source.id,
                    hudContext.playbackPosition,
                    hudContext.vodDuration,
                    PlayerUtils.isStorageSource(hud?.streamUrl)
            )
        }
    }

    override fun onForeground(activity: Activity) {}
    override fun onBackground() {
        // When the app goes to the background with an open HUD, the service is asked to make it
        // visible.
        if (isHudActive()) {
            hud?.setVisible()
        }
    }

    private fun showHudRationale(activity: Activity): Observable<Boolean> {
        // Subscribing on the main thread makes sure the dialog is built on the UI thread.
        return Observable.create<Boolean> { subscriber -> AlertDialog.Builder(activity).setMessage(R.string.hud_permission_message).setPositiveButton(R.string.ok) { _, _ -> notifySubscriber(subscriber, true) }.show() }.subscribeOn(AndroidSchedulers.mainThread())
    }

    private fun showHudPermissions(activity: Activity): Observable<Boolean> {
        return RxPermissions(activity).request(Manifest.permission.READ_PHONE_STATE)
    }

    private fun handleError(subscriber: Subscriber<in Boolean>): Action1<Throwable> {
        return Action1 { throwable ->
            LogTv.e(this@HudPlayer, throwable)
            // An error is reported as a false result, not through onError.
            notifySubscriber(subscriber, false)
        }
    }

    private fun notifySubscriber(subscriber: Subscriber<in Boolean>?, permissionGranted: Boolean) {
        // Skips an unsubscribed subscriber; otherwise it emits one value and completes.
        if (subscriber != null && !subscriber.isUnsubscribed) {
            subscriber.onNext(permissionGranted)
            subscriber.onCompleted()
        }
    }

    private val forcePermissionRationale: String
        get() = "force_permission_rationale_for_RPS"
}
