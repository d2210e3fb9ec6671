/*
 * Loads and displays a full-screen Leanback background for an activity, with an optional periodic
 * reload. Callers pass the focused item's image to setImage and call refreshBackground when the
 * screen becomes visible. Either path goes through loadImage, which cancels any pending load,
 * fetches the bitmap through Glide on the io scheduler after a delay, and applies it on the main
 * thread. The last bitmap and the image it came from are kept so refreshBackground can show it
 * again without refetching. Because auto-release is turned off, release must be called to free the
 * background.
 */
package com.talnemex.androidtv.background

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.EmptySignature
import com.bumptech.glide.signature.ObjectKey
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.Log
import com.talnemex.widgets.ImageEntity
import com.talnemex.leanback.R
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

class BackgroundHelper(private val activity: Activity) {
    private val displayMetrics = DisplayMetrics().apply { activity.windowManager.defaultDisplay.getMetrics(this) }
    /**
     * Auto-release is off, so the background survives onStop and is only freed by release().
     */
    private val backgroundManager = BackgroundManager.getInstance(activity).apply { setAutoReleaseOnStop(false) }
    private val overlayColor = ContextCompat.getColor(activity, R.color.leanback_background_overlay_color)
    /**
     * Resolving windowBackground and reading it as a color can throw, for example when the theme's
     * windowBackground is not a color resource; black is then used.
     */
    private val defaultColor = try {
        TypedValue().apply {
            activity.theme.resolveAttribute(android.R.attr.windowBackground, this, true)
        }.let { ContextCompat.getColor(activity, it.resourceId) }
    } catch (e: Throwable) {
        Color.BLACK
    }

    private var backgroundSubscription: Subscription? = null

    private fun unsubscribe() {
        backgroundSubscription?.unsubscribe()
        backgroundSubscription = null
    }

    private var currentImage: ImageEntity? = null
    private var loadedImage: ImageEntity? = null
    private var bitmap: Bitmap? = null

    /**
     * Each call replaces the pending load, so only the most recent request can reach the
     * background. The result may be null when there is no image or loading failed. It is stored
     * even if the manager has since been detached, so refreshBackground can reuse it.
     */
    private fun loadImage(image: ImageEntity?, delay: Long) {
        unsubscribe()
        backgroundSubscription = BackgroundLoader.createBitmapObservable(activity, image,
                displayMetrics.widthPixels, displayMetrics.heightPixels, defaultColor, overlayColor)
                .delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(activity)))
                .subscribeBy {
                    bitmap = it
                    loadedImage = image
                    unsubscribe()
                    if (backgroundManager.isAttached) {
                        backgroundManager.setBitmap(it)
                        // The reload is chained from the result. For example, refreshRate 30
                        // schedules the next load 30000 ms later, and that load replaces this
                        // subscription.
                        if (image != null && BackgroundLoader.isRefreshing(image)) {
                            // periodically reload images that have a refresh rate (in seconds)
                            loadImage(image, image.refreshRate * 1000L)
                        }
                    }
                }
    }

    private fun loadImageNow(image: ImageEntity?) {
        loadImage(image, 0)
    }

    private fun loadImageDeferred(image: ImageEntity?) {
        // Because loadImage cancels the previous subscription, a burst of setImage calls within
        // this delay loads only the last image.
        val delay = if (image != null && image.refreshRate > 0) 700L else 500L
        loadImage(image, delay)
    }

    fun refreshBackground() {
        if (!backgroundManager.isAttached) {
            backgroundManager.attach(activity.window)
        }
        val image = currentImage
        // The cached bitmap is reused only if it was loaded for this exact instance (===). An
        // equal but distinct ImageEntity triggers a new load. With no cached match and a null
        // image, nothing changes.
        if (bitmap != null && loadedImage === image) {
            backgroundManager.setBitmap(bitmap)
            // Restarts the refresh cycle, which unsubscribe in release or a new load would have
            // stopped.
            if (image != null && image.refreshRate != 0)
                loadImageDeferred(image)
        } else if (image != null) {
            loadImageNow(image)
        }
    }

    fun release() {
        unsubscribe()
        backgroundManager.release()
    }

    fun setImage(image: ImageEntity?) {
        // Setting an equal non-null image again does nothing. A null image always reloads, which
        // clears the background through a null bitmap.
        if (currentImage != image || image == null) {
            val wasEmpty = currentImage == null
            currentImage = image
            // While the manager is detached, only currentImage is recorded, and refreshBackground
            // loads it later.
            if (backgroundManager.isAttached) {
                // Going from no image to an image, or clearing it, is applied at once. Switching
                // between two images is deferred.
                if (wasEmpty || image == null) {
                    loadImageNow(image)
                } else {
                    loadImageDeferred(image)
                }
            }
        }
    }

    private class BackgroundTransformation(private val backgroundColor: Int,
                                           private val shadowColor: Int) : BitmapTransformation() {
        /**
         * Both colors go into the cache key, so results made with different colors are not shared.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(("BackgroundImageTransformation(shadow=$shadowColor,backround=$backgroundColor)").toByteArray(Charset.forName("UTF-8")))
        }

        override fun transform(pool: BitmapPool,
                               toTransform: Bitmap,
                               outWidth: Int,
                               outHeight: Int): Bitmap {
            // The output has the source's size, not outWidth/outHeight. Its config falls back to
            // ARGB_8888 when the source has none.
            val bitmap = pool.get(
                    toTransform.width,
                    toTransform.height,
                    toTransform.config ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            val backgroundPaint = Paint()
            backgroundPaint.color = backgroundColor
            backgroundPaint.style = Paint.Style.FILL
            canvas.drawPaint(backgroundPaint)

            val shadowPaint = Paint()
            shadowPaint.isAntiAlias = true
            // SRC_ATOP paints shadowColor only over the image's non-transparent pixels and keeps
            // their alpha. Transparent areas show the backgroundColor fill beneath.
            shadowPaint.colorFilter = PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_ATOP)
            canvas.drawBitmap(toTransform, 0f, 0f, shadowPaint)

            return bitmap
        }
    }

    companion object BackgroundLoader {
        /**
         * The key changes once per refresh period. With refreshRate 60 at 125000 ms, the key is
         * 125000 / 60000 = "2", so Glide's disk cache is reused until 180000 ms.
         */
        private fun createSignature(image: ImageEntity?) = if (image != null && image.refreshRate != 0)
            ObjectKey((System.currentTimeMillis() / (image.refreshRate * 1000)).toString())
        else
            EmptySignature.obtain()

        private fun createBitmapObservable(context: Context,
                                           image: ImageEntity?,
                                           width: Int,
                                           height: Int,
                                           defaultColor: Int,
                                           overlayColor: Int) = Observable
                .fromCallable<Bitmap?> {
            if (image != null) {
                Log.d(context, "load bitmap " + image.imageUrl)
                try {
                    // This is a blocking get, which is why the callable runs on Schedulers.io().
                    val result = Glide.with(context)
                            .asBitmap()
                            .load(image.getImageUrl(width, height, ImageView.ScaleType.CENTER_CROP))
                            .transform(BackgroundTransformation(defaultColor, overlayColor))
                            .skipMemoryCache(true)
                            .signature(createSignature(image))
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                    result
                } catch (e: Throwable) {
                    Log.e(context, "load bitmap error", e)
                    null
                }
            } else {
                null
            }
        }.subscribeOn(Schedulers.io())

        /**
         * Any nonzero refreshRate counts, including negative values.
         */
        private fun isRefreshing(image: ImageEntity?) = image != null && image.refreshRate != 0
    }
}
