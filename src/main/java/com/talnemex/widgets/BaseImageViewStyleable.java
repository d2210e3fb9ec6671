/*
 * Copies the BaseImageView styleable array and its attribute indexes from the library's R into
 * package-level constants, so code in this package can use them under these names. The array is
 * what obtainStyledAttributes takes, and each index picks one attribute out of the resulting
 * TypedArray.
 */
package com.talnemex.widgets;

import com.talnemex.baselib.R;

/** R.styleable.BaseImageView and its attribute indexes. */
final class BaseImageViewStyleable {
    /**
     * Only the reference is copied, so this and R.styleable.BaseImageView are the same array.
     */
    static final int[] BaseImageView = R.styleable.BaseImageView;
    static final int BaseImageView_corner_radius = R.styleable.BaseImageView_corner_radius;
    static final int BaseImageView_blur_radius = R.styleable.BaseImageView_blur_radius;
    static final int BaseImageView_use_icon_cache = R.styleable.BaseImageView_use_icon_cache;
    static final int BaseImageView_use_auto_crop = R.styleable.BaseImageView_use_auto_crop;
    static final int BaseImageView_use_shadow = R.styleable.BaseImageView_use_shadow;
    static final int BaseImageView_enable_preload = R.styleable.BaseImageView_enable_preload;
    static final int BaseImageView_image_aspect_ratio = R.styleable.BaseImageView_image_aspect_ratio;
    static final int BaseImageView_use_offline_cache = R.styleable.BaseImageView_use_offline_cache;
    static final int BaseImageView_size_proportion_padding = R.styleable.BaseImageView_size_proportion_padding;
    static final int BaseImageView_empty_stub = R.styleable.BaseImageView_empty_stub;

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private BaseImageViewStyleable() {
    }
}
