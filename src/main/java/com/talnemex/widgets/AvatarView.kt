/*
 * Shows an avatar image that is built asynchronously from an AvatarState, sized to the view's
 * height. Callers pass state through setAvatar or setProfile. Each change clears the loaded mark,
 * cancels any pending build and starts a new one. The result, or null on failure, becomes the
 * drawable. The single in-flight Subscription is held in loading, which also keeps a second build
 * from starting while one is running.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.talnemex.kotlin.extensions.rx.subscribeBySingle
import com.talnemex.utils.AvatarImageBuilder
import com.talnemex.v3.items.AvatarItem
import com.talnemex.v3.items.AvatarState
import com.talnemex.v3.items.ProfileItem
import rx.Subscription

class AvatarView(context: Context, attrs: AttributeSet) : BaseImageView(context, attrs) {
    private var loading: Subscription? = null
    private var avatar: AvatarState? = null
    private var requestedAvatar: AvatarState? = null

    /**
     * When true, the isDefault flag of the shown state is forced to false. The untouched request
     * is kept in requestedAvatar, so turning the flag off again restores the original isDefault.
     */
    var ignoreCurrent: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                avatar = requestedAvatar?.let { it.copy(isDefault = it.isDefault && !value) }
                resetAvatar()
            }
        }

    private fun cancelLoading() {
        loading?.unsubscribe()
        loading = null
    }

    private fun resetAvatar() {
        markNotLoaded()
        cancelLoading()
        loadAvatar()
    }

    /**
     * Builds only when nothing is loaded, nothing is loading and height is positive, because the
     * image is rendered at the view height. A later load() call retries if any of these blocked
     * it.
     */
    private fun loadAvatar() {
        avatar
                ?.takeIf { !isImageLoaded() && height > 0 && loading == null }
                ?.also {
                    scaleType = ImageView.ScaleType.CENTER
                    cancelLoading()
                    loading = AvatarImageBuilder.build(context, it, height).subscribeBySingle(
                        onError = {
                            setDrawableInternal(null)
                            cancelLoading()
                        },
                        onSuccess = {
                            setDrawableInternal(it)
                            cancelLoading()
                        }
                    )
                }
    }

    override fun load() {
        loadAvatar()
        super.load()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelLoading()
    }

    fun setAvatar(item: AvatarItem?) {
        setAvatar(AvatarState.create(item?.image))
    }

    fun setProfile(item: ProfileItem?) {
        setAvatar(AvatarState.create(item?.avatar?.image, item?.isCurrent == true, item?.isKid == true, item?.name))
    }

    fun setAvatar(avatar: AvatarState?) {
        // An equal state is ignored, so binding the same data again does not restart loading.
        if (this@AvatarView.avatar != avatar) {
            requestedAvatar = avatar
            this@AvatarView.avatar = avatar?.copy(isDefault = avatar.isDefault && !ignoreCurrent)
            resetAvatar()
        }
    }
}
