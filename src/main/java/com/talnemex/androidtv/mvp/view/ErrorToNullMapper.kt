/*
 * An Rx mapping function that turns any error into a null drawable instead of letting it
 * propagate.
 */
package com.talnemex.androidtv.mvp.view

import android.graphics.drawable.Drawable
import rx.functions.Func1

internal object ErrorToNullMapper : Func1<Throwable, Drawable?> {
    override fun call(e: Throwable?): Drawable? = null
}
