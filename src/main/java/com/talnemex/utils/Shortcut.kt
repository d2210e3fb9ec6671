/*
 * Creates a home-screen shortcut that opens a content URI in this app, using a downloaded logo
 * badged with the app icon inside a translucent circle at its bottom-right corner. create starts a
 * Picasso load into a Target. When the bitmap arrives, the icon is composed and passed to
 * requestPinShortcut, which uses ShortcutManager on Android O and later and the launcher install
 * broadcast below that. isFeatureAvailable reports whether the route for the running version is
 * usable.
 */
package com.talnemex.utils

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.widget.Toast

import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.utils.PermissionUtil
import com.talnemex.smartphone.R
import com.talnemex.libcommonutils.images.PicassoHolder
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

object Shortcut {
    /**
     * Holds the pending Target strongly, since Picasso keeps Targets only by weak reference. Only
     * the Target from the latest create call is kept.
     */
    private var target: Target? = null

    val SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT"

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun requestPinShortcut(shortcutId: String, contentName: String, bitmap: Bitmap, launchIntent: Intent): Boolean {
        val context = ApplicationBase.getInstance()
        // Returns true once a request is made, not once the user accepts it. On O and later it
        // returns false when there is no ShortcutManager or pinning is unsupported.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                val icon = Icon.createWithBitmap(bitmap)
                val pinShortcutInfo = ShortcutInfo.Builder(context, shortcutId)
                        .setIcon(icon)
                        .setShortLabel(contentName)
                        .setIntent(launchIntent)
                        .build()

                context.getSystemService(ShortcutManager::class.java)?.takeIf {
                    it.isRequestPinShortcutSupported
                }?.let { shortcutManager ->
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null)
                    true
                } ?: false
            }
            else -> {
                // Below O the legacy launcher broadcast is sent with duplicate set to false. The
                // result is always true, because a broadcast gives no reply.
                val intent = Intent(SHORTCUT_ACTION)
                intent.putExtra("duplicate", false)
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, contentName)
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent)
                context.sendBroadcast(intent)
                true
            }
        }
    }

    /**
     * radius sets the badge circle's size in pixels, and the logo is drawn shifted by half of it
     * from the top-left corner.
     */
    fun create(contentId: String, logoUrl: String, contentName: String, contentUri: Uri, radius: Float) {
        target = object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                //nothing to do
            }

            override fun onBitmapFailed(errorDrawable: Drawable?) {
                // The identity check keeps a callback from an earlier create from clearing a newer
                // pending Target.
                if (target === this) target = null
            }

            override fun onBitmapLoaded(logo: Bitmap, lf: Picasso.LoadedFrom) {
                try {
                    val context = ApplicationBase.getInstance()
                    val resources = context.resources
                    val dim = resources.getDimension(android.R.dimen.app_icon_size)
                    val width = dim.toInt()

                    // The canvas is a square at the system app icon size. For example, at 48 px
                    // with radius 12 the badge is centred at (36, 36) and touches the right and
                    // bottom edges.
                    val shortcutIcon = Bitmap.createBitmap(width, width, logo.config)
                    Canvas(shortcutIcon).also { canvas ->
                        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
                        canvas.drawBitmap(logo, radius / 2f, radius / 2f, paint)

                        val x = dim - radius
                        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

                        // Grey and then white are painted over the same circle, so the two
                        // translucent layers blend into one disc.
                        circlePaint.color = Color.GRAY
                        circlePaint.alpha = 140
                        canvas.drawCircle(x, x, radius, circlePaint)

                        circlePaint.color = Color.WHITE
                        circlePaint.alpha = 120
                        canvas.drawCircle(x, x, radius, circlePaint)

                        // A square with side radius times √2 has its corners on the circle, so the
                        // icon fits inside the badge. With radius 12 it spans about 27.5 to 44.5.
                        val side = radius * 1.4142f
                        val off = side / 2
                        canvas.drawBitmap(BitmapFactory.decodeResource(
                                resources, R.drawable.icon),
                                null, RectF(x - off, x - off, x + off, x + off), paint)
                    }
                    Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = contentUri
                        setPackage(context.packageName)
                    }.also {
                        if (requestPinShortcut(contentId, contentName, shortcutIcon, it))
                            Toast.makeText(context, resources.getString(R.string.added_shortcut), Toast.LENGTH_LONG).show()
                    }

                    if (target === this) target = null
                } catch (e: Throwable) {
                    LogTv.e(e.toString())
                }
            }
        }.also {
            PicassoHolder.defaultPicasso.load(logoUrl).into(it)
        }
    }

    fun isFeatureAvailable(): Boolean {
        val context = ApplicationBase.getInstance()
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                context.getSystemService(ShortcutManager::class.java)?.isRequestPinShortcutSupported
                        ?: false
            }
            // Between KitKat and O, availability depends on holding the launcher's
            // install-shortcut permission.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> false
            else -> PermissionUtil.hasPermission(context, "com.android.launcher.permission.INSTALL_SHORTCUT")
        }
    }
}
