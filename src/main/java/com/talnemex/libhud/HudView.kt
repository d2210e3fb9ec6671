/*
 * Constructing the view adds it to the window manager at once, and it stays on screen until clear
 * removes it. Its surface drives the service: creation makes the service prepare the media on the
 * holder, and each size change passes the new pixel size on as the viewport. The service in turn
 * drives the progress, image and title through the show and hide methods. The attached flag keeps
 * window calls off a removed window.
 */
package com.talnemex.libhud

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.libmediaplayercommon.base.player.PlayerConfig

/**
 * The floating player's window over other apps: the video surface, the content's image until the video shows, a
 * progress while buffering and the title. When its surface is ready it asks the service to prepare the media on it;
 * a tap returns to the app's player.
 */
class HudView(
        private val service: HudPlayerService,
        context: Context,
        private val enableControls: Boolean
) : FrameLayout(context), SurfaceHolder.Callback {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val surface = SurfaceView(context)
    private val thumbnail = ImageView(context)
    private val progress = ProgressBar(context)
    private val title = TextView(context)
    /**
     * True from the end of init until clear; updateViewLayout and removeView run only while it is
     * set.
     */
    private var attached = false

    /** The video size is known, so the image is only a stand-in for audio. */
    var isVideoInfoAvailable = false
        private set

    init {
        // Later children draw above earlier ones. The thumbnail covers the surface until it is
        // hidden, the progress sits in the centre and the title runs along the bottom.
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(thumbnail, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        surface.holder.addCallback(this)
        setOnClickListener { if (enableControls) service.returnToPlayback() }
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        // Width is 45% of the display width and height is 9/16 of that, by integer division. A
        // 1920 px wide display gives 864 by 486.
        val size = (resources.displayMetrics.widthPixels * 0.45f).toInt()
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the app beneath.
        windowManager.addView(this, WindowManager.LayoutParams(size, size * 9 / 16, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT).apply {
            gravity = Gravity.BOTTOM or Gravity.END
        })
        attached = true
    }

    /**
     * Runs again whenever the surface is recreated, so the service prepares the media on each new
     * holder.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        service.prepareMedia(PlayerConfig(holder))
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // width and height are the surface's size in pixels, sent on every change.
        service.setViewport(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    fun showProgressBar() = progress.setVisibility(View.VISIBLE)
    fun hideProgressBar() = progress.setVisibility(View.GONE)
    fun showThumbnail() = thumbnail.setVisibility(View.VISIBLE)
    fun hideThumbnail() = thumbnail.setVisibility(View.GONE)
    fun setImageBitmap(bitmap: Bitmap) = thumbnail.setImageBitmap(bitmap)

    fun showTitle(text: String?) {
        title.text = text
        // A null or empty title hides the text view, so no empty strip sits at the bottom.
        title.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setControlsVisible(visible: Boolean) {
        // Showing controls reveals the title only when it has text; hiding always hides it.
        title.visibility = if (visible && !title.text.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /** The window moves up out of the keyboard's way. */
    fun setIsKeyboardOpened(opened: Boolean) {
        val params = layoutParams as? WindowManager.LayoutParams ?: return
        // With bottom gravity, y counts up from the bottom edge. A 486 px tall window rises by 486
        // px and drops back to 0 when the keyboard closes.
        params.y = if (opened) height else 0
        if (attached) windowManager.updateViewLayout(this, params)
    }

    fun showVisibleParts() {
        // While the view is hidden by hideView, the progress stays hidden.
        if (visibility == View.VISIBLE) showProgressBar()
    }

    fun hideWatchAgainButton() {}

    fun setVideoScale(width: Int, height: Int) {
        // A zero in either dimension leaves the image showing, as for audio.
        isVideoInfoAvailable = width > 0 && height > 0
        if (isVideoInfoAvailable) hideThumbnail()
    }

    /** The sound's language; the window shows no language switch. */
    fun setLanguageIsEn(isEn: Boolean) {}

    fun setIsPlaying(playing: Boolean, initial: Boolean) {
        // Pausing leaves the progress as it is; only playing hides it.
        if (playing) hideProgressBar()
    }

    fun hideView() {
        // INVISIBLE keeps the window in the window manager; only clear takes it out.
        visibility = View.INVISIBLE
    }

    fun clear() {
        // The callback is removed first, so no later surface event reaches the service.
        surface.holder.removeCallback(this)
        if (attached) {
            // The flag is cleared before removal, so a second clear skips removeView. A failure
            // there is dropped.
            attached = false
            try {
                windowManager.removeView(this)
            } catch (_: Throwable) {
            }
        }
    }
}
