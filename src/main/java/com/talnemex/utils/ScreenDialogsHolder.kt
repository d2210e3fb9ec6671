package com.talnemex.utils

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talnemex.difflist.TypedViewHolder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.reflect.KClass

/**
 * The dialogs a screen shows: a new dialog replaces the one shown, and the dialog shown is
 * dismissed when the screen is destroyed, so none outlives its window.
 */
class ScreenDialogsHolder(
    val context: Context,
    lifecycleOwner: LifecycleOwner
) {
    private var shown: Dialog? = null

    init {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss()
        })
    }

    fun show(dialog: Dialog) {
        dismiss()
        shown = dialog
        dialog.show()
    }

    fun dismiss() {
        shown?.takeIf { it.isShowing }?.dismiss()
        shown = null
    }

    /** Shows the alert that [build] makes, unless one is shown already. */
    fun showAlertOnce(build: AlertDialog.Builder.() -> Unit) {
        if (shown?.isShowing == true) return
        show(AlertDialog.Builder(context).apply(build).create())
    }

    private var sheetHolder: TypedViewHolder<*>? = null
    private var sheetStateClass: KClass<*>? = null

    /**
     * Shows [state] in a bottom sheet of [layoutRes] bound by the holder that [createHolder] makes; a sheet
     * shown for the same [stateClass] is bound again instead. [tag] names the sheet (unused here).
     */
    fun <T : Any> showOrUpdateBottomSheet(
        state: T, layoutRes: Int, stateClass: KClass<T>, tag: String?, createHolder: (View) -> TypedViewHolder<T>
    ) {
        @Suppress("UNCHECKED_CAST")
        val holder = (sheetHolder as? TypedViewHolder<T>)?.takeIf { sheetStateClass == stateClass && shown?.isShowing == true }
        if (holder != null) return holder.bindItem(state)
        val view = LayoutInflater.from(context).inflate(layoutRes, null)
        sheetHolder = createHolder(view).also { it.bindItem(state) }
        sheetStateClass = stateClass
        show(BottomSheetDialog(context).apply { setContentView(view) })
    }

    fun closeDialog() = dismiss()
}
