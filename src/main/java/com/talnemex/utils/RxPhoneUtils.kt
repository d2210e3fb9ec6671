/*
 * Wraps Android dialogs as RxJava Single values: subscribing shows the dialog, and the Single
 * emits a Boolean once the user closes it. Each Single also registers a Subscription whose
 * unsubscribe dismisses the dialog, so disposing the Single removes it from the screen. One
 * variant binds a model into an inflated data-binding layout; the other builds a message dialog
 * whose buttons map to true or false.
 */
package com.talnemex.utils

import android.annotation.SuppressLint
import android.content.Context
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.annotation.LayoutRes
import android.support.v7.app.AlertDialog
import android.support.v7.view.ContextThemeWrapper
import android.view.LayoutInflater

import com.talnemex.smartphone.BR
import com.talnemex.smartphone.R

import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

object RxPhoneUtils {
    @SuppressLint("RestrictedApi")
    @JvmStatic
    fun bindingDialog(context: Context, @LayoutRes layout: Int, model: Any) = Single.create<Boolean>() { subscriber ->
        if (!subscriber.isUnsubscribed) {
            // The inflater and the builder both use this themed wrapper, so the bound layout and
            // the dialog share one theme.
            val ctx = ContextThemeWrapper(context, R.style.TvTheme)
            val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(ctx),
                    layout, null, false)
            // The model reaches the layout through its binding variable named model before the
            // dialog is built.
            binding.setVariable(BR.model, model)
            var dialog: AlertDialog? = null
            dialog = AlertDialog.Builder(ctx)
                    .setTitle("")
                    .setView(binding.root)
                    .setOnDismissListener {
                        // Any dismissal emits true. After an unsubscribe the check skips this,
                        // because unsubscribing is what dismissed the dialog.
                        if (!subscriber.isUnsubscribed) {
                            subscriber.onSuccess(true)
                            dialog = null
                        }
                    }
                    .show()
            subscriber.add(object : Subscription {
                override fun isUnsubscribed(): Boolean = subscriber.isUnsubscribed

                // Clearing the reference after the dismiss turns a second unsubscribe into a
                // no-op.
                override fun unsubscribe() {
                    dialog?.dismiss()
                    dialog = null
                }
            })
        }
    }

    @JvmStatic
    fun isAllowedDialog(ctx: Context, title: String? = null, message: String? = null) = showAlertDialog(ctx, title, message, ctx.getString(R.string.yes), ctx.getString(R.string.no))

    /**
     * The positive button emits true, while the negative button or a cancel emits false. A null
     * yes or no label leaves that button out. The dialog is created on the main thread, and its
     * result is delivered there.
     */
    @JvmStatic
    fun showAlertDialog(context: Context, title: CharSequence? = null, message: CharSequence? = null, yes: String? = null, no: String? = null) = Single.create<Boolean> { t ->
        if (!t.isUnsubscribed) {
            var alertDialog: android.support.v7.app.AlertDialog? =
                    AlertDialog.Builder(context)
                            .setMessage(message)
                            .setOnCancelListener { t.onSuccess(false) }
                            .also {
                                if (title != null)
                                    it.setTitle(title)

                                if (yes != null)
                                    it.setPositiveButton(yes) { _, _ -> t.onSuccess(true) }

                                if (no != null)
                                    it.setNegativeButton(no) { _, _ -> t.onSuccess(false) }

                            }
                            .show()

            alertDialog?.setOnDismissListener {
                alertDialog = null
            }

            t.add(object : Subscription {
                override fun isUnsubscribed(): Boolean = t.isUnsubscribed

                override fun unsubscribe() {
                    alertDialog?.dismiss()
                    alertDialog = null
                }
            })
        }
    }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
}
