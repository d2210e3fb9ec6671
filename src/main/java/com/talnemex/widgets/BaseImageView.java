/*
 * An ImageView that loads an ImageEntity's URL through Picasso at the view's own size, and can
 * re-fetch it on a timer. loadEntity binds the entity and calls startLoad, which waits until a
 * size is known from layout params, the current size or a pre-draw listener, then posts load().
 * load() builds a sized URL with getUrl and passes it to loadUrl, which targets loadCallback. When
 * a bitmap arrives, setBitmapInternal, reached directly or through the blur path in
 * transformBitmapAsync, marks imageLoaded and calls scheduleRefresh. scheduleRefresh posts preload
 * after the entity's refresh rate in seconds, and preload re-enters the same callback, so the
 * cycle repeats until cancelLoads clears refreshScheduled. Flags and posts live on the main
 * thread; blurring runs on AsyncTask workers and the Picasso transformations on Picasso's threads.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.talnemex.connectivity.ConnectionManager;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libcommonutils.images.PicassoHolder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BaseImageView extends AnimatedImageView {
    /**
     * Scratch rect used by onDraw on the main thread. It is set before each read.
     */
    private static final RectF tempRect = new RectF();
    /**
     * Stateless and shared by all instances; Picasso folds its key() into the cache key of each
     * request that uses it.
     */
    private static final Transformation shadowTransformation = new AutoShadowTransformation();
    /**
     * Applied only to unblurred JPEG requests, and only when use_auto_crop is set.
     */
    private static final Transformation autoCropTransformation = new AutoCropTransformation();
    /**
     * Read once when the class loads; on devices with the leanback feature, JPEGs keep Picasso's
     * default bitmap config instead of RGB_565.
     */
    private static final boolean hasLeanbackFeature;

    static {
        PackageManager packageManager = ApplicationBase.getTypedInstance().getPackageManager();
        hasLeanbackFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Posted by scheduleRefresh after the refresh delay and removed by cancelLoads.
     */
    private final Runnable preloadRunnable = new PreloadRunnable(this);
    /**
     * Picasso target for both load and preload. Picasso holds targets only weakly, so this field
     * is what keeps the callback reachable while a request runs.
     */
    private final LoadStateCallback loadCallback = new ViewLoadCallback(this);
    /**
     * Separate ReloadRunnable instances, so removing a pending post in postLoad or in
     * postSizedLoad leaves the other one queued.
     */
    private final Runnable loadRunnable = new ReloadRunnable();
    private final Runnable predefinedSizeRunnable = new ReloadRunnable();
    private final LayoutHelper layoutHelper;
    /**
     * When positive, loadUrl resizes and center-crops to the view size and onDraw draws a rounded
     * rect.
     */
    private float cornerRadius;
    /**
     * Null after setImageResource or loadEntity(null). Package-visible so that ViewLoadCallback
     * can hand it to the failure listener.
     */
    ImageEntity imageEntity;
    /**
     * Set by load, preload and onWindowVisibilityChanged, and cleared only by cancelLoads;
     * scheduleRefresh queues the next preload only while it is true.
     */
    private boolean refreshScheduled = false;
    /**
     * True from preload() until the next load(). While it is true, animateFade does not
     * animate, so a refreshed image replaces the old one without the appear animation.
     */
    private boolean preloading = false;
    /**
     * Set once a bitmap, drawable or empty stub is shown. While it is false, dispatchDraw keeps
     * posting loads and preload does nothing.
     */
    boolean imageLoaded = false;
    /**
     * A positive value sends loaded bitmaps through transformBitmapAsync and keeps JPEG requests
     * off the RGB_565 and auto-crop path.
     */
    int blurRadius;
    private boolean useIconCache;
    private boolean useAutoCrop;
    private boolean useShadow;
    /**
     * Lets readLayoutParamsSize use explicit layout sizes, so loading can start before the view is
     * measured.
     */
    private boolean enablePreload;
    /**
     * Width divided by height. When nonzero, getUrl derives the requested width from the height
     * and asks for a center crop.
     */
    private float imageAspectRatio;
    /**
     * Selects the offline Picasso instance and makes getUrl request the unsized URL.
     */
    private boolean useOfflineCache;
    /**
     * Percentage taken off the requested width in getUrl only; for example, 10 turns 200 into 180.
     */
    private int widthPaddingPercent = 0;
    /**
     * Used instead of the view size while that size is still zero; postSizedLoad needs both
     * predefined dimensions to be positive.
     */
    private int predefinedWidth = 0;
    private int predefinedHeight = 0;
    private BitmapLoadingListener bitmapLoadingListener;
    private ImageLoadingListener imageLoadingListener;
    /**
     * Shown when there is no image source, or when a failure brings no error drawable. Once it is
     * set, loadEntity does not replace it.
     */
    Drawable emptyStub;

    ImageLoadingFailedListener imageLoadingFailedListener;

    /**
     * Null unless setSizeProportionPadding received a value in (0, 0.5); it also shrinks the size
     * that getUrl requests.
     */
    private SizeProportionPaddingTransformation sizeProportionPadding = null;

    /**
     * A refresh rate above zero marks an entity that is re-fetched on a timer: load skips the disk
     * cache and preload skips the memory cache.
     */
    final boolean hasRefreshRate() {
        return imageEntity != null && imageEntity.getRefreshRate() > 0;
    }

    /**
     * Removing the pending post first means calls here never queue loadRunnable twice.
     */
    private void postLoad() {
        removeCallbacks(loadRunnable);
        post(loadRunnable);
    }

    /**
     * Draws the source onto a larger bitmap filled with shadowColor, which leaves a band of that
     * colour around the image. The source is recycled whenever a new bitmap is returned, as
     * Picasso expects of transformations. A null source, or one with no config, yields null.
     */
    private static Bitmap addShadow(Bitmap source, int shadowColor) {
        if (source == null || source.getConfig() == null) {
            return null;
        }
        int density = source.getDensity();
        // Four pixels per 160 dpi, using integer math: density 320 gives 8, density 240 gives 6,
        // and density 0 gives no band.
        int shadow = (density * 4) / 160;
        int bmWidth = source.getWidth() + shadow;
        int bmHeight = source.getHeight() + shadow;
        Bitmap shadowed = Bitmap.createBitmap(bmWidth, bmHeight, source.getConfig());
        if (shadowed == null || shadowed.isRecycled()) {
            return source;
        }
        Canvas canvas = new Canvas(shadowed);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        canvas.drawRect(new RectF(0, 0, bmWidth, bmHeight), shadowPaint);
        // Half the band goes on each side. With an odd band such as 5, the offset is 2, leaving 3
        // px on the right and bottom.
        float shadowOffset = shadow >> 1;
        canvas.drawBitmap(source, shadowOffset, shadowOffset, null);
        source.recycle();
        return shadowed;
    }

    /**
     * Does nothing unless both predefined dimensions are positive.
     */
    private void postSizedLoad() {
        if (predefinedHeight > 0 && predefinedWidth > 0) {
            removeCallbacks(predefinedSizeRunnable);
            post(predefinedSizeRunnable);
        }
    }

    /**
     * Builds and starts the Picasso request for a URL that is already sized. Cancelling first
     * means only the newest request can deliver to loadCallback. Options are added in this order:
     * config and auto-crop for unblurred JPEGs, otherwise the shadow; then padding; then the
     * network policy; then the resize for rounded corners.
     */
    private void loadUrl(String imageUrl, boolean forceNoCache) {
        getCache().cancelRequest(loadCallback);
        RequestCreator requestCreator = getCache().load(imageUrl);
        requestCreator.noFade();

        // Tests the end of the whole URL, ignoring case, so "a.jpg?w=10" does not count as a JPEG.
        boolean isJpeg = imageUrl.toLowerCase(Locale.US).endsWith(".jpeg") || imageUrl.toLowerCase(Locale.US).endsWith(".jpg");

        if (isJpeg && blurRadius == 0) {
            // RGB_565 stores two bytes per pixel and has no alpha, which JPEGs do not need.
            if (!hasLeanbackFeature) {
                requestCreator.config(Bitmap.Config.RGB_565);
            }
            if (useAutoCrop) {
                requestCreator.transform(autoCropTransformation);
            }
        } else if (useShadow) {
            requestCreator.transform(shadowTransformation);
        }

        if (sizeProportionPadding != null) {
            requestCreator.transform(sizeProportionPadding);
        }

        // Offline takes precedence over forceNoCache: OFFLINE serves only from cache, while
        // NO_CACHE skips the disk cache so that a refreshing image is fetched again.
        if (ConnectionManager.isOffline()) {
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
        } else if (forceNoCache) {
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
        }
        // Resizing to the load size gives the bitmap the view's pixel size before onDraw paints it
        // as a rounded rect.
        if (cornerRadius > 0) {
            requestCreator.resize(getLoadWidth(), getLoadHeight());
            requestCreator.centerCrop();
        }
        requestCreator.into(loadCallback);
    }

    /**
     * Queues the next preload refreshRate seconds ahead; for example, 30 becomes a 30000 ms delay.
     * The pending preload is removed first so refresh cycles never overlap, and nothing is queued
     * once cancelLoads has cleared refreshScheduled.
     */
    private void scheduleRefresh() {
        if (imageEntity != null) {
            removeCallbacks(preloadRunnable);
            long refreshRate = imageEntity.getRefreshRate();
            if (refreshRate > 0 && refreshScheduled) {
                postDelayed(preloadRunnable, refreshRate * 1000);
            }
        }
    }

    /**
     * Runs only for a visible view that has an entity which is either not yet loaded or set to
     * refresh. The size is taken, in this order, from explicit layout params, from the current
     * size, or from a one-shot pre-draw listener that posts the load after measuring.
     */
    private void startLoad() {
        if ((!imageLoaded || hasRefreshRate()) && imageEntity != null && getVisibility() == VISIBLE) {
            readLayoutParamsSize();
            if (predefinedHeight > 0 && predefinedWidth > 0) {
                postSizedLoad();
            } else if (getWidth() > 0 && getHeight() > 0) {
                postLoad();
            } else {
                final ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    // The listener holds the view weakly and removes itself once the measured
                    // width and height are both positive.
                    vto.addOnPreDrawListener(new SizeReadyListener(this, vto));
                }
            }
        }
    }

    /**
     * When both attributes are set, the offline instance takes precedence over the icon one.
     */
    private Picasso getCache() {
        if (useOfflineCache) {
            return PicassoHolder.INSTANCE.getOfflinePicasso();
        } else if (useIconCache) {
            return PicassoHolder.INSTANCE.getIconPicasso();
        } else {
            return PicassoHolder.INSTANCE.getDefaultPicasso();
        }
    }

    /**
     * Falls back to predefinedHeight before layout, while getHeight() is still 0.
     */
    private int getLoadHeight() {
        final int height = getHeight();
        return height <= 0 ? predefinedHeight : height;
    }

    private int getLoadWidth() {
        final int width = getWidth();
        return width <= 0 ? predefinedWidth : width;
    }

    /**
     * Turns the load size into the request URL. Padding shrinks the request: a width of 200 with
     * proportion 0.1 becomes 200 − 40 = 160, and the padding transformation later adds 16 px per
     * side for 192. widthPaddingPercent then removes its share. An aspect ratio replaces the width
     * with height × ratio (height 100 and ratio 1.5 give 150) and forces CENTER_CROP. If either
     * size is zero or less, the unsized URL is used.
     */
    private String getUrl() {
        if (imageEntity == null) {
            return null;
        }
        if (useOfflineCache) {
            return imageEntity.getImageUrl();
        }

        int width = getLoadWidth();
        int height = getLoadHeight();

        if (sizeProportionPadding != null) {
            width = (int) (width - 2 * sizeProportionPadding.sizeProportion * width);
            height = (int) (height - 2 * sizeProportionPadding.sizeProportion * height);
        }

        if (widthPaddingPercent > 0) {
            width = (int) (width - (1.0 * width * widthPaddingPercent) / 100);
        }

        if (width > 0 && height > 0) {
            ScaleType scaleType = getScaleType();
            if (imageAspectRatio != 0) {
                width = (int) (height * imageAspectRatio);
                scaleType = ScaleType.CENTER_CROP;
            }
            if (scaleType == ScaleType.CENTER_CROP) {
                return imageEntity.getImageUrl(width, height, ScaleType.CENTER_CROP);
            } else {
                return imageEntity.getImageUrl(width, height);
            }
        } else {
            return imageEntity.getImageUrl();
        }
    }

    /**
     * True when no entity is bound, or when both the sized URL and a 1×1 URL come back empty;
     * loadEntity then shows the empty stub instead of loading.
     */
    public boolean hasNoImageSource() {
        if (imageEntity == null) {
            return true;
        }
        return TextUtils.isEmpty(getUrl()) && TextUtils.isEmpty(imageEntity.getImageUrl(1, 1));
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn once, at its
     * intrinsic size, into a new ARGB_8888 bitmap. In transformDrawable this runs on the AsyncTask
     * worker.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Only explicit pixel sizes count: MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail the > 0 test
     * and leave the predefined size unchanged.
     */
    private void readLayoutParamsSize() {
        if (enablePreload) {
            final ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                final int width = params.width;
                final int height = params.height;
                if (height > 0 && width > 0) {
                    predefinedHeight = height;
                    predefinedWidth = width;
                }
            }
        }
    }

    /**
     * Mean luminance (0–255) of fully opaque pixels only; partly or fully transparent pixels are
     * skipped. The weights are scaled by 10000, then divided by 100 per pixel and by 100 again at
     * the end: a white pixel adds 25500, so an all-white image gives 255. With no opaque pixel the
     * result is 0. The long sum keeps large bitmaps from overflowing.
     */
    private static int averageLuminance(int[] pixels) {
        long l = 0;
        int count = 0;
        for (int i = pixels.length - 1; i >= 0; i--) {
            int p = pixels[i];
            if (p >>> 24 == 0xff) {
                l += ((p >> 16 & 0xff) * 2990 + (p >> 8 & 0xff) * 5870 + (p & 0xff) * 1140) / 100;
                count++;
            }
        }
        if (count > 0) {
            l = l / (count * 100L);
        }
        return (int) l;
    }

    /**
     * Images brighter than 180 get a translucent black shadow and all others a translucent white
     * one; both use alpha 0xaa.
     */
    private static int shadowColorFor(int averageLuminance) {
        if (averageLuminance > 180) {
            return 0xaa000000;
        }
        return 0xaaffffff;
    }

    /**
     * Finds dark, uniform bars at the left and right edges and returns {left, top, right, bottom},
     * where top and bottom always span the full height. Each side scans columns inward. The first
     * column must average below 25, or the scan stops with no crop on that side. That average
     * becomes the reference, and the scan continues until a column holds a pixel more than 15 away
     * from it. Bars narrower than 3 px are ignored.
     */
    private static int[] findCropBounds(final int[] pixels,
                                        final int width,
                                        final int height) {
        final int lumThreshold = 25;
        final int lumDiffThreshold = 15;
        int minLum = -1, l, r;
        boolean found = false;

        l = 0;
        // Example: if columns 0–9 are black and column 10 has a bright pixel, l becomes 9; if
        // every column stays within 15 of the reference, l remains 0.
        for (int x = 0; x < width && !found; x++) {
            int avg = 0;
            for (int y = 0; y < height; y++) {
                int p = pixels[x + y * width];
                // Integer luminance with weights of 299, 587 and 114 per mille, giving 0 to 255.
                int lum = ((p >> 16 & 0xff) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                avg += lum;
                // The reference is set only after the first dark column, so comparisons begin with
                // the second column.
                if (minLum != -1 && Math.abs(minLum - lum) > lumDiffThreshold) {
                    l = x - 1;
                    found = true;
                    break;
                }
            }
            // After an early break minLum is already set, so this partial average changes nothing.
            avg = avg / height;
            if (minLum == -1 && avg < lumThreshold) {
                l = x;
                minLum = avg;
            } else if (minLum == -1) { // the band is not black, stop scanning
                break;
            }
        }

        minLum = -1;
        found = false;
        r = width;
        // Mirrors the left scan. r stays at width when the last column is not dark, and a bright
        // pixel found at column x sets r = x - 1.
        for (int x = width - 1; x >= 0 && !found; x--) {
            int avg = 0;
            for (int y = 0; y < height; y++) {
                int p = pixels[x + y * width];
                int lum = ((p >> 16 & 0xff) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                avg += lum;
                if (minLum != -1 && Math.abs(minLum - lum) > lumDiffThreshold) {
                    r = x - 1;
                    found = true;
                    break;
                }
            }
            avg = avg / height;
            if (minLum == -1 && avg < lumThreshold) {
                r = x;
                minLum = avg;
            } else if (minLum == -1) {
                break;
            }
        }

        // A bar under 3 columns is dropped: l = 2 becomes 0, and r = 98 in a 100-wide image
        // becomes 100.
        return new int[]{l < 3 ? 0 : l, 0, width - r < 3 ? width : r, height};
    }

    /**
     * Starts a request only when a size is known and loadCallback reports none in progress, so the
     * repeated posts from dispatchDraw and the size paths lead to a single request. A refreshing
     * entity gets forceNoCache and, while shown, turns the refresh cycle on. Clearing preloading
     * lets the appear animation play for this load.
     */
    public void load() {
        final String url = getUrl();
        if (getLoadWidth() > 0 && getLoadHeight() > 0 && !loadCallback.isLoading()) {
            final boolean forceNoCache = hasRefreshRate();
            if (forceNoCache && !refreshScheduled && isShown()) {
                refreshScheduled = true;
            }
            if (!TextUtils.isEmpty(url)) {
                preloading = false;
                loadUrl(url, forceNoCache);
            }
        }
    }

    /**
     * Re-fetches the current URL for the timed refresh. It runs only after a first image is shown,
     * while the view is shown and the device is online. The memory NO_CACHE policy makes Picasso
     * decode a fresh bitmap instead of returning its cached copy.
     */
    public void preload() {
        if (hasRefreshRate() && !refreshScheduled && isShown()) {
            refreshScheduled = true;
        }

        final String url = getUrl();
        if (!TextUtils.isEmpty(url) && isShown() && imageLoaded && !ConnectionManager.isOffline()) {
            preloading = true;
            RequestCreator creator = getCache().load(url);
            // RGB_565 is used here whatever the file type, unless blur or size padding is on.
            if (blurRadius == 0 && sizeProportionPadding == null) {
                creator.config(Bitmap.Config.RGB_565);
            }

            if (ConnectionManager.isOffline()) {
                creator.networkPolicy(NetworkPolicy.OFFLINE);
            }

            creator.noFade();
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator.into(loadCallback);
        }
    }

    /**
     * Clearing the flag lets startLoad run again and makes dispatchDraw post loads.
     */
    protected void markNotLoaded() {
        imageLoaded = false;
    }

    /**
     * Passing an entity equal to the current one does nothing, so rebinding the same data keeps
     * the shown image. Otherwise the old bitmap is cleared, and loadCallback is reset so the
     * previous request's flag cannot block load(). errorResId is read only when no empty stub
     * exists yet; 0 means none.
     */
    public void loadEntity(ImageEntity entity, int errorResId) {
        if (entity != null && entity.equals(imageEntity)) {
            return;
        }
        loadCallback.reset();
        imageEntity = entity;
        setImageBitmap(null);
        if (emptyStub == null && errorResId != 0) {
            emptyStub = androidx.core.content.ContextCompat.getDrawable(getContext(), errorResId);
        }
        if (entity == null || hasNoImageSource()) {
            // Once the stub is shown and imageLoaded is set, dispatchDraw stops posting loads for
            // an entity that has nothing to fetch.
            imageLoaded = true;
            cancelLoads();
            if (emptyStub != null) {
                setImageDrawable(emptyStub);
            }
        } else {
            imageLoaded = false;
            startLoad();
        }
    }

    /**
     * Ends the refresh cycle and drops queued load and preload posts. A queued
     * predefinedSizeRunnable, and any request already handed to Picasso, are not touched here.
     */
    public void cancelLoads() {
        refreshScheduled = false;
        removeCallbacks(preloadRunnable);
        removeCallbacks(loadRunnable);
    }

    /**
     * Every draw with no drawable or no loaded image posts another load; load() starts nothing
     * while a request is running.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null || !imageLoaded) {
            post(loadRunnable);
        }
    }

    @Override
    protected void animateFade() {
        if (!preloading && mAnimation != null && isShown()) {
            startAnimation(mAnimation);
        }
    }

    /**
     * Ends the refresh cycle, so a detached view queues no more loads or preloads.
     */
    @Override
    protected void onDetachedFromWindow() {
        cancelLoads();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // rounded corners are drawn with the paint's shader
        if (cornerRadius > 0 && mBitmapPaint.getShader() != null) {
            tempRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, mBitmapPaint);
            return;
        }
        super.onDraw(canvas);
    }

    /**
     * null keeps the bounds given by the parent.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final LayoutHelper.LayoutResult layoutResult = layoutHelper.computeLayout(changed, left, top, right, bottom);
        if (layoutResult == null) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            super.onLayout(changed,
                    layoutResult.getLeft(),
                    layoutResult.getTop(),
                    layoutResult.getRight(),
                    layoutResult.getBottom()
            );
        }
    }

    /**
     * With an aspect ratio and exactly one fixed side, the other side is replaced by an EXACTLY
     * spec derived from the ratio before the normal measure runs.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final LayoutHelper.MeasureResult measureResult = layoutHelper.computeMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureResult == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(measureResult.getWidth(), measureResult.getHeight());
        }
    }

    /**
     * changedView may be an ancestor, but startLoad still checks this view's own visibility.
     * Hiding the view ends the refresh cycle.
     */
    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && hasRefreshRate() && !refreshScheduled) {
            startLoad();
        } else if (visibility == INVISIBLE || visibility == GONE) {
            cancelLoads();
        }
    }

    /**
     * Returning to a visible window with an image already shown refreshes it at once and restarts
     * the cycle; any other window visibility stops the cycle.
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && imageLoaded && hasRefreshRate()) {
            refreshScheduled = true;
            preload();
        } else if (visibility != VISIBLE) {
            cancelLoads();
        }
    }

    /**
     * Requests a new layout only when layout params exist and at least one side is not
     * MATCH_PARENT. With both sides MATCH_PARENT, or with no params yet, the call is dropped;
     * MATCH_PARENT × 200 still relays out.
     */
    @Override
    public void requestLayout() {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            final int w = layoutParams.width;
            final int h = layoutParams.height;
            if (w == ViewGroup.LayoutParams.WRAP_CONTENT || h == ViewGroup.LayoutParams.WRAP_CONTENT
                    || w != ViewGroup.LayoutParams.MATCH_PARENT || h != ViewGroup.LayoutParams.MATCH_PARENT) {
                super.requestLayout();
            }
        }
    }

    /**
     * Runs transformBitmap on an AsyncTask worker and shows the result on the main thread; a null
     * result leaves the current image in place.
     */
    protected void transformBitmapAsync(final Bitmap source) {
        new AsyncTask<Bitmap, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(final Bitmap... params) {
                final Bitmap result = params[0];
                return transformBitmap(getContext(), result, blurRadius);
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    setBitmapInternal(result);
                }
            }
        }.execute(source);
    }

    /**
     * Marks the view loaded, shows the bitmap and queues the next refresh before telling both
     * listeners.
     */
    protected void setBitmapInternal(final Bitmap bitmap) {
        imageLoaded = true;
        setImageBitmap(bitmap);
        scheduleRefresh();

        if (imageLoadingListener != null) {
            imageLoadingListener.onImageLoaded();
        }

        if (bitmapLoadingListener != null) {
            bitmapLoadingListener.onBitmapLoaded(bitmap);
        }
    }

    public void setBitmapLoadingListener(final BitmapLoadingListener listener) {
        this.bitmapLoadingListener = listener;
    }

    /**
     * Only requests a redraw. The new radius is read when the next bitmap arrives and when loadUrl
     * chooses its options.
     */
    public void setBlurRadius(final int blurRadius) {
        if (this.blurRadius != blurRadius) {
            this.blurRadius = blurRadius;
            postInvalidate();
        }
    }

    /**
     * No redraw is requested; the radius takes effect at the next draw and the next loadUrl.
     */
    protected void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Works like setBitmapInternal, except that the bitmap listener is not told.
     */
    protected void setDrawableInternal(final Drawable drawable) {
        imageLoaded = true;
        setImageDrawable(drawable);
        scheduleRefresh();

        if (imageLoadingListener != null) {
            imageLoadingListener.onImageLoaded();
        }
    }

    public void setImageEntity(ImageEntity imageEntity) {
        loadEntity(imageEntity, 0);
    }

    public void setImageLoadingFailedListener(final ImageLoadingFailedListener listener) {
        this.imageLoadingFailedListener = listener;
    }

    public void setImageLoadingListener(final ImageLoadingListener listener) {
        this.imageLoadingListener = listener;
    }

    /**
     * Clearing the entity turns hasRefreshRate off, and a later loadEntity with the former entity
     * is no longer skipped as a duplicate.
     */
    @Override
    public void setImageResource(final int resId) {
        this.imageEntity = null;
        super.setImageResource(resId);
    }

    /**
     * A sized load also needs predefinedHeight, which is set only by readLayoutParamsSize.
     */
    public void setPredefinedWidth(int predefinedWidth) {
        this.predefinedWidth = predefinedWidth;
    }

    /**
     * Values outside (0, 0.5) remove the padding; 0.5 would leave getUrl a width of zero (200 − 2
     * × 0.5 × 200 = 0). The change applies from the next request.
     */
    public void setSizeProportionPadding(float sizeProportion) {
        if (sizeProportion > 0 && sizeProportion < 0.5) {
            this.sizeProportionPadding = new SizeProportionPaddingTransformation(sizeProportion);
        } else {
            this.sizeProportionPadding = null;
        }
    }

    /**
     * Not range-checked: 100 gives getUrl a width of 0 and more gives a negative one, so the
     * unsized URL is used in both cases.
     */
    public void setWidthPaddingInPercents(int percent) {
        this.widthPaddingPercent = percent;
    }

    /**
     * Hook called on an AsyncTask worker with the current blurRadius; here it returns the bitmap
     * unchanged. A null return discards the result.
     */
    protected Bitmap transformBitmap(final Context context, final Bitmap bitmap, final int blurRadius) {
        return bitmap;
    }

    /**
     * Works like transformBitmapAsync, but first renders the drawable to a bitmap with toBitmap on
     * the worker.
     */
    protected void transformDrawable(final Drawable source) {
        new AsyncTask<Drawable, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(final Drawable... params) {
                final Bitmap result = toBitmap(params[0]);
                return transformBitmap(getContext(), result, blurRadius);
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    setBitmapInternal(result);
                }
            }
        }.execute(source);
    }

    protected boolean isImageLoaded() {
        return imageLoaded;
    }

    public BaseImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the view attributes; LayoutHelper reads image_aspect_ratio again from the same set for
     * measuring. A drawable already set from XML is blurred asynchronously when blur_radius is
     * positive.
     */
    public BaseImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        preloading = false;
        layoutHelper = new LayoutHelper(this, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, BaseImageViewStyleable.BaseImageView, 0, 0);
        try {
            cornerRadius = a.getDimension(BaseImageViewStyleable.BaseImageView_corner_radius, 0.0F);
            blurRadius = a.getInt(BaseImageViewStyleable.BaseImageView_blur_radius, 0);
            useIconCache = a.getBoolean(BaseImageViewStyleable.BaseImageView_use_icon_cache, false);
            useAutoCrop = a.getBoolean(BaseImageViewStyleable.BaseImageView_use_auto_crop, false);
            useShadow = a.getBoolean(BaseImageViewStyleable.BaseImageView_use_shadow, false);
            enablePreload = a.getBoolean(BaseImageViewStyleable.BaseImageView_enable_preload, false);
            imageAspectRatio = a.getFloat(BaseImageViewStyleable.BaseImageView_image_aspect_ratio, 0);
            useOfflineCache = a.getBoolean(BaseImageViewStyleable.BaseImageView_use_offline_cache, false);

            setSizeProportionPadding(a.getFloat(BaseImageViewStyleable.BaseImageView_size_proportion_padding, 0));

            // -1 marks an absent empty_stub attribute.
            int stub = a.getResourceId(BaseImageViewStyleable.BaseImageView_empty_stub, -1);
            if (stub != -1) {
                emptyStub = androidx.core.content.ContextCompat.getDrawable(getContext(), stub);
            }
        } finally {
            // The TypedArray is recycled even when reading throws.
            a.recycle();
        }

        if (blurRadius > 0 && getDrawable() != null) {
            transformDrawable(getDrawable());
        }
    }

    /**
     * Receives each bitmap shown through setBitmapInternal.
     */
    public interface BitmapLoadingListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public interface ImageLoadingListener {
        void onImageLoaded();
    }

    /**
     * Called by ViewLoadCallback after a failed request, with the entity bound at that moment;
     * exceptions it throws are swallowed.
     */
    public interface ImageLoadingFailedListener {
        void onLoadFailed(ImageView view, ImageEntity imageEntity);
    }

    /**
     * Tracks whether a Picasso request for this view is in progress.
     */
    class LoadStateCallback implements Target {
        /**
         * Set in onPrepareLoad and cleared in onBitmapFailed, onBitmapLoaded and reset(). load()
         * will not start another request while it is true.
         */
        private boolean loading = false;

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            loading = false;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            loading = true;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            loading = false;
        }

        /**
         * Called by loadEntity, so a request started for an earlier entity does not block load().
         */
        public void reset() {
            loading = false;
        }

        public boolean isLoading() {
            return loading;
        }
    }

    /**
     * Waits for the first pre-draw pass with a positive measured size, then posts a load. Both
     * references are weak, so the observer's listener list does not keep the view alive. It always
     * returns true, so the frame is drawn.
     */
    private static class SizeReadyListener implements ViewTreeObserver.OnPreDrawListener {
        final WeakReference<BaseImageView> viewRef;
        final WeakReference<ViewTreeObserver> observerRef;

        public SizeReadyListener(BaseImageView view, ViewTreeObserver viewTreeObserver) {
            viewRef = new WeakReference<>(view);
            observerRef = new WeakReference<>(viewTreeObserver);
        }

        @Override
        public boolean onPreDraw() {
            final ViewTreeObserver vto = observerRef.get();
            if (vto != null && vto.isAlive()) {
                BaseImageView view = viewRef.get();
                // The view has been collected, so the listener detaches itself.
                if (view == null) {
                    vto.removeOnPreDrawListener(this);
                    return true;
                }

                final int w = view.getMeasuredWidth();
                final int h = view.getMeasuredHeight();
                if (w > 0 && h > 0) {
                    vto.removeOnPreDrawListener(this);
                    observerRef.clear();
                    viewRef.clear();

                    view.postLoad();
                }
            }
            return true;
        }
    }

    /**
     * Posted by postLoad, postSizedLoad and dispatchDraw.
     */
    private class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            load();
        }
    }

    /**
     * Crops dark bars off the left and right edges of the image.
     */
    private static class AutoCropTransformation implements Transformation {

        /**
         * Crops only when the bounds change the size and keep more than a third of each side: in a
         * 300-wide image, a crop to 90 columns is rejected and one to 150 is accepted. The source
         * is recycled only when a cropped copy replaces it.
         */
        @Override
        public Bitmap transform(final Bitmap source) {
            if (source != null) {
                final int w = source.getWidth();
                final int h = source.getHeight();
                final int[] pixels = new int[w * h];
                source.getPixels(pixels, 0, w, 0, 0, w, h);
                final int[] offsets = findCropBounds(pixels, w, h);
                final int l = offsets[0];
                final int t = offsets[1];
                final int r = offsets[2];
                final int b = offsets[3];
                int newW = r - l;
                int newH = b - t;
                if ((newW != w || newH != h) && newW > w / 3 && newH > h / 3) {
                    Bitmap cropped = Bitmap.createBitmap(source, l, t, newW, newH);
                    source.recycle();
                    return cropped;
                }
            }
            return source;
        }

        @Override
        public String key() {
            return "autocrop()";
        }
    }

    /**
     * Adds a shadow band, coloured by average luminance, to bitmaps with alpha. Bitmaps without
     * alpha, and those whose bottom-right pixel has alpha above 250, come back unchanged.
     */
    private static class AutoShadowTransformation implements Transformation {

        @Override
        public Bitmap transform(final Bitmap source) {
            if (source != null && source.hasAlpha()) {
                final int w = source.getWidth();
                final int h = source.getHeight();
                final int[] pixels = new int[w * h];
                source.getPixels(pixels, 0, w, 0, 0, w, h);
                // Index w * h - 1 is the last pixel of the last row.
                if (pixels[w * h - 1] >>> 24 > 250) {
                    // bottom right corner pixel is not transparent
                    return source;
                }
                return addShadow(source, shadowColorFor(averageLuminance(pixels)));
            }
            // ignore incompatible bitmaps
            return source;
        }

        @Override
        public String key() {
            return "autoshadow()";
        }
    }

    /**
     * Surrounds the image with a transparent margin proportional to its size: a 200 × 100 source
     * with 0.1 gets 20 px on the left and right and 10 px on the top and bottom, for 240 × 120.
     * The output is always ARGB_8888 so the margin can stay transparent.
     */
    private static class SizeProportionPaddingTransformation implements Transformation {
        final float sizeProportion;

        @Override
        public Bitmap transform(final Bitmap source) {
            if (source != null) {
                int w = source.getWidth();
                int h = source.getHeight();

                int dw = (int) (w * sizeProportion);
                int dh = (int) (h * sizeProportion);

                Bitmap output = Bitmap.createBitmap(w + 2 * dw, h + 2 * dh, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(source, dw, dh, null);
                source.recycle();
                return output;
            }
            return source;
        }

        /**
         * The proportion is part of the key, so different paddings are cached separately.
         */
        @Override
        public String key() {
            return "SizeProportionPaddingTransformation(" + sizeProportion + ")";
        }

        private SizeProportionPaddingTransformation(float sizeProportion) {
            this.sizeProportion = sizeProportion;
        }
    }
    /**
     * Keeps the view at the image_aspect_ratio (width / height) its attributes give: with one side
     * fixed by the parent and the other free, the free side is measured from the ratio. With no
     * ratio, or both sides fixed, measure and layout are left to the view.
     */
    static class LayoutHelper {
        /**
         * Zero or less turns the helper off.
         */
        private final float aspectRatio;

        LayoutHelper(final View view, final AttributeSet attrs) {
            final TypedArray a = view.getContext().getTheme().obtainStyledAttributes(attrs, BaseImageViewStyleable.BaseImageView, 0, 0);
            try {
                aspectRatio = a.getFloat(BaseImageViewStyleable.BaseImageView_image_aspect_ratio, 0);
            } finally {
                a.recycle();
            }
        }

        /**
         * Returns measure specs, not pixel sizes. A width fixed at 300 with ratio 1.5 gives an
         * EXACTLY height spec of 200; a height fixed at 200 gives an EXACTLY width spec of 300.
         */
        MeasureResult computeMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            if (aspectRatio <= 0) {
                return null;
            }
            final boolean widthFixed = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
            final boolean heightFixed = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY;
            if (widthFixed == heightFixed) {
                return null;
            }
            if (widthFixed) {
                final int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
                return new MeasureResult(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            }
            final int width = (int) (View.MeasureSpec.getSize(heightMeasureSpec) * aspectRatio);
            return new MeasureResult(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        /** The measured size already holds the ratio, so the parent's bounds are kept. */
        LayoutResult computeLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
            return null;
        }

        /**
         * Holds the two measure specs passed to super.onMeasure.
         */
        static class MeasureResult {
            private final int width;
            private final int height;

            MeasureResult(final int width, final int height) {
                this.width = width;
                this.height = height;
            }

            int getWidth() {
                return width;
            }

            int getHeight() {
                return height;
            }
        }

        /**
         * Replacement bounds passed to super.onLayout.
         */
        static class LayoutResult {
            private final int left;
            private final int top;
            private final int right;
            private final int bottom;

            LayoutResult(final int left, final int top, final int right, final int bottom) {
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
            }

            int getLeft() {
                return left;
            }

            int getTop() {
                return top;
            }

            int getRight() {
                return right;
            }

            int getBottom() {
                return bottom;
            }
        }
    }
}
