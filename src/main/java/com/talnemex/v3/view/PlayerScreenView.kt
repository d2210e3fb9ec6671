/*
 * Builds the player screen on top of the activity. It finds the minimizable player container, the
 * details pane and the status-bar stub, and wires up player, payment, search, related-content,
 * accessibility, details and toolbar helpers; their callbacks mostly forward to the presenter or
 * the router. The presenter drives the view through renderState, which stores the state, moves the
 * container between hidden, minimized and maximized, and passes the state to the details holders,
 * the accessibility overlay and the toolbar. User gestures on the container come back through its
 * state listener, which reports to the presenter and reapplies updateConfiguration.
 * updateConfiguration treats landscape with a visible, maximized container as fullscreen and
 * switches the status bar, drawer, touch handling, details pane and window background to match.
 */
package com.talnemex.v3.view

import android.content.Intent
import android.content.res.Configuration
import android.databinding.Observable
import androidx.appcompat.widget.Toolbar
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.talnemex.activity.PageContainerActivity
import com.talnemex.analytics.AnalyticsManager
import com.talnemex.kotlin.extensions.view.runOnceWhenGlobalLayoutChanged
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.utils.ModelUtils
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.utils.StatusBarUtil
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.holders.ActionsBottomBarHolder
import com.talnemex.v3.holders.PlayerAccessibilityOverlayHolder
import com.talnemex.v3.holders.PlayerChannelDetailsHolder
import com.talnemex.v3.holders.PlayerContentDetailsHolder
import com.talnemex.v3.holders.PlayerMatchDetailsHolder
import com.talnemex.v3.holders.PlayerToolbarFavoritesHolder
import com.talnemex.v3.holders.PlayerToolbarShareHolder
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.MinimizableLayout
import com.talnemex.widgets.StatusBarStub

/**
 * Implements the player contract as a passive view. Every callback goes through presenter?., so
 * taps are dropped while no presenter is attached.
 */
class PlayerScreenView(
    private val activity: PageContainerActivity,
    override val router: Router
) : MvpView<PlayerScreen.Presenter>(), PlayerScreen.View {
    /**
     * The container's visibility and its maximized flag together decide whether the player is
     * fully visible, and that flag feeds every fullscreen decision below.
     */
    private val playerContainer = activity.findViewById<MinimizableLayout>(R.id.playerContainer)
    private val detailsContainer = activity.findViewById<FrameLayout>(R.id.detailsContainer)
    private val statusBarStub = activity.findViewById<StatusBarStub>(R.id.playerStatusBarStub)
    /**
     * A single dialogs holder is shared by the content details holder and by the download error
     * and quality dialogs.
     */
    internal val dialogsHolder = ScreenDialogsHolder(activity, activity)
    /**
     * A play request from the player goes through the presenter's PIN check rather than starting
     * playback directly.
     */
    override val playerView = PlayerView(activity, playerContainer, router).also { it.onPlay = { presenter?.playWithPinCheckIfNeeded() } }
    override val paymentFlowView = PaymentFlowView(activity, router)
    override val searchWidgetView =
        SearchWidgetView(
            activity.findViewById(R.id.searchLayout),
            activity.findViewById(R.id.searchView),
            activity.findViewById(R.id.searchResult),
            router
        )
    /**
     * Taps on related items go straight to the router and bypass the presenter.
     */
    override val relatedContentView: RelatedContentView = RelatedContentView(
        playerContainer.findViewById(R.id.playerRoot),
        playerView.getController(),
        { router.showPlayer(it.identity) },
        { router.showEventPlayerOrDetails(it.info) },
        { router.showPlayer(it.identity) }
    )
    private val accessibilityOverlay: PlayerAccessibilityOverlayHolder =
        PlayerAccessibilityOverlayHolder(
            playerContainer.findViewById(R.id.playerRoot),
            router,
            { presenter?.onAdultCheckAccepted() },
            { presenter?.onAdultCheckDeclined() },
            { presenter?.onEulaAccepted() },
            { presenter?.playWithPinCheckIfNeeded() },
            { presenter?.startPaymentFlow(it) },
            { presenter?.showProductDetails(it) },
            { presenter?.toggleReminder(it) }
        )
    private val contentDetailsHolder = PlayerContentDetailsHolder(
        detailsContainer,
        router,
        { presenter?.addToFavorites() },
        { presenter?.removeFromFavorites() },
        { presenter?.showProductDetails(it) },
        { presenter?.startPaymentFlow(it) },
        { router.showPlayer(it.identity) },
        { router.showEventPlayerOrDetails(it.info) },
        { router.showTrailerPlayer(it) },
        { presenter?.downloadMovie(it) },
        { presenter?.pauseMovieDownload(it) },
        { presenter?.resumeMovieDownload(it) },
        { presenter?.deleteMovieDownload(it) },
        { presenter?.renewMovieDownload(it) },
        { presenter?.onDownloadSeriesClick(it) },
        dialogsHolder
    )
    /**
     * Inflates without attaching and then adds the view by hand, so the inflated view itself is
     * returned rather than the container.
     */
    private fun inflateDetails(layoutRes: Int): View =
        LayoutInflater.from(activity).inflate(layoutRes, detailsContainer, false).also { detailsContainer.addView(it) }
    /** A channel's header, products and description over its programme's days; a match's info, products and highlights. */
    private val channelDetailsView = inflateDetails(R.layout.player_channel_details)
    private val channelDetailsHolder = PlayerChannelDetailsHolder(
        channelDetailsView,
        { presenter?.addToFavorites() },
        { presenter?.removeFromFavorites() },
        { presenter?.showProductDetails(it) },
        { presenter?.startPaymentFlow(it) },
        { router.showEventPlayerOrDetails(it.info) }
    )
    /**
     * Added after the channel view in the same container. renderState shows at most one of the
     * two, based on the content type.
     */
    private val matchDetailsView = inflateDetails(R.layout.player_match_details)
    private val matchDetailsHolder = PlayerMatchDetailsHolder(
        router,
        matchDetailsView,
        { presenter?.showProductDetails(it) },
        { presenter?.startPaymentFlow(it) },
        { presenter?.toggleReminder(it) }
    )
    private val toolbarFavoritesHolder = PlayerToolbarFavoritesHolder(
        playerView.getController().toolbarHolder,
        { presenter?.addToFavorites() },
        { presenter?.removeFromFavorites() }
    )
    private val shareHolder = PlayerToolbarShareHolder(playerView.getController().toolbarHolder, router)
    /**
     * apply returns the toolbar view itself, so renderState can later toggle its visibility.
     */
    private val addToHomeScreen = playerView.getController().toolbarHolder.addToHomeScreen
        .apply {
            addOnClickListener { presenter?.addShortcutToHomeScreen() }
        }
    private val preview: BaseImageView = playerContainer.findViewById(R.id.preview)
    private val toolbar: Toolbar = playerContainer.findViewById(R.id.playerToolbar)
    /**
     * Read by the navigation click listener to pick an action. Before the first renderState it is
     * null, and clicks do nothing.
     */
    private var lastState: PlayerScreen.State? = null
    /**
     * The theme's window background resource, kept so it can be restored when fullscreen ends.
     */
    private var defaultBackgroundRes = TypedValue()
        .also { activity.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
        .resourceId
    /**
     * Starts equal to the default, so the first non-fullscreen pass leaves the window untouched.
     */
    private var lastBackgroundRes = defaultBackgroundRes

    init {
        toolbar.setNavigationOnClickListener {
            when (lastState?.navigationButtonMode) {
                PlayerScreen.NavigationButtonMode.MINIMIZE -> presenter?.minimize()
                PlayerScreen.NavigationButtonMode.TO_PARENT -> presenter?.switchToParent()
                PlayerScreen.NavigationButtonMode.CLOSE -> presenter?.close()
                null -> Unit
            }
        }

        // Runs on user-driven container changes. The page visibility is set again after the
        // presenter callbacks, so it reflects the container as it stands once they return.
        playerContainer.setOnStateChangedListener {
            activity.setContentPageVisible(!isPlayerContainerFullyVisible)
            // Hiding the container also re-maximizes it, so the next time it is shown it opens
            // maximized.
            if (playerContainer.isClosed) {
                hidePlayerContainerInternal()
                presenter?.onPlayerDismissed()
                AnalyticsManager.closePlayerInMinimizableLayout()
            } else {
                when {
                    playerContainer.isMaximized -> presenter?.onMaximized()
                    playerContainer.isMinimized -> presenter?.onMinimized()
                }
                activity.setContentPageVisible(!isPlayerContainerFullyVisible)
                updateConfiguration(activity.resources.configuration)
            }

            // The overlay is told the maximized flag after both branches, including after a close.
            accessibilityOverlay.setMaximized(playerContainer.isMaximized)
        }
        // Any property change on the advertisement controller re-reads its idle flag. While an ad
        // is not idle, resize animations are forced off.
        playerView.getController().advertisementController.addOnPropertyChangedCallback(
            object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(
                    sender: Observable?,
                    propertyId: Int
                ) {
                    val isIdle = playerView.getController().advertisementController.isIdle
                    playerContainer.setForceDisableResizeAnimations(!isIdle)
                }
            }
        )
        // Applies the initial configuration once, after every field above has been initialized.
        updateConfiguration(activity.resources.configuration)
    }

    /**
     * A minimized or hidden player counts as not fully visible, which keeps the content page
     * visible beneath it.
     */
    private val isPlayerContainerFullyVisible: Boolean
        get() = playerContainer.visible && playerContainer.isMaximized

    /**
     * The container is hidden before it is maximized, so the visibility check sees false and the
     * content page is shown again.
     */
    private fun hidePlayerContainerInternal() {
        playerContainer.visible = false
        playerContainer.maximize()
        activity.setContentPageVisible(!isPlayerContainerFullyVisible)
    }

    private fun setWindowBackground(windowBackgroundRes: Int) {
        // Skips resetting the drawable when updateConfiguration runs repeatedly with the same
        // background.
        if (lastBackgroundRes != windowBackgroundRes) {
            lastBackgroundRes = windowBackgroundRes
            activity.window.setBackgroundDrawableResource(windowBackgroundRes)
        }
    }

    /**
     * Short-circuits: the search widget sees the result only if the player did not consume the
     * request code.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        playerView.handleActivityResult(requestCode) || searchWidgetView.handleActivityResult(
            requestCode,
            resultCode,
            data
        )

    fun handleDrawerSlide(slideOffset: Float, left: Int, width: Int) {
        // The container slides with the drawer unless it is both landscape and fully visible. For
        // example, a maximized player in portrait, or a minimized player in landscape, still
        // slides.
        if (activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ||
            !isPlayerContainerFullyVisible
        ) {
            playerContainer.slideHorizontally(slideOffset, left, width)
        }
    }

    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        playerView.handleKeyDown(keyCode, event)

    override fun renderState(state: PlayerScreen.State) {
        lastState = state

        // Hiding can end fullscreen, so the configuration is recomputed right away.
        if (state.screenStatus == PlayerScreen.ScreenStatus.HIDDEN) {
            hidePlayerContainerInternal()
            updateConfiguration(activity.resources.configuration)
        } else {
            when {
                // MINIMIZED only minimizes a maximized container. Any other visible status
                // maximizes a container that is minimized or closed.
                state.screenStatus == PlayerScreen.ScreenStatus.MINIMIZED -> {
                    if (playerContainer.isMaximized) {
                        playerContainer.minimize()
                    }
                }
                else -> if (playerContainer.isMinimized) {
                    playerContainer.maximize()
                } else if (playerContainer.isClosed) {
                    playerContainer.maximize()
                }
            }
            // Recomputes the configuration only on the hidden-to-visible transition, because that
            // transition changes the fully-visible flag.
            if (!playerContainer.visible) {
                playerContainer.visible = true
                updateConfiguration(activity.resources.configuration)
            }
            activity.setContentPageVisible(!isPlayerContainerFullyVisible)
        }

        contentDetailsHolder.renderContent(state)
        // The products that open the content, while it is not open to the user.
        val products = (state.watchAvailability as? WatchAvailabilityState.WithProducts)?.availableInProducts.orEmpty()
        val channel = state.content as? PlayerScreen.Content.Channel
        // The channel and match holders are called even when their content is null, while their
        // views are hidden.
        channelDetailsView.visible = channel != null
        channelDetailsHolder.renderContent(channel, products)
        val match = state.content as? PlayerScreen.Content.Match
        matchDetailsView.visible = match != null
        matchDetailsHolder.renderContent(match, products)
        accessibilityOverlay.setPlayerIsIdle(state.isPlayerIdle)
        accessibilityOverlay.setAvailabilityState(state.watchAvailability)
        accessibilityOverlay.setContent(state.content)
        addToHomeScreen.visible = state.canAddToHomeScreen
        shareHolder.setContent(state.content)
        toolbarFavoritesHolder.renderContent(state.content)

        // Any status other than NORMAL, such as MINIMIZED, releases the player's forced lock.
        if (state.screenStatus != PlayerScreen.ScreenStatus.NORMAL) {
            playerView.disableForceLock()
        }
        when {
            state.content is PlayerScreen.Content.Channel -> {
                preview.setImageEntity(state.content.item.info.preview)
                // Uses today's CURRENT event for the title and its channel name for the subtitle.
                // If no day is marked today, or no event is current, the channel name becomes the
                // title and the subtitle is cleared.
                val todayList = state.content.item.eventsByDay
                    .find { it.day.today }
                    ?.events
                val current = todayList?.find { it.type == EventType.CURRENT }
                if (current != null) {
                    toolbar.title = current.name
                    toolbar.subtitle = current.channelName
                } else {
                    toolbar.title = state.content.item.info.name
                    toolbar.subtitle = null
                }
            }
            state.content is PlayerScreen.Content.Event -> {
                preview.setImageEntity(state.content.item.info.preview)
                toolbar.title = state.content.item.info.name
                toolbar.subtitle = state.content.item.info.channelName
            }
            state.content is PlayerScreen.Content.Match -> {
                // Prefers the match banner, falls back to the linked event's preview, and passes
                // null if neither exists.
                preview.setImageEntity(
                    state.content.item.info.banner
                        ?: state.content.item.event?.preview
                )
                toolbar.title = state.content.item.info.title
                toolbar.subtitle = null
            }
            state.content is PlayerScreen.Content.News -> {
                preview.setImageEntity(state.content.item.preview)
                toolbar.title = null
                toolbar.subtitle = null
            }
            state.playableContent != null -> {
                preview.setImageEntity(state.playableContent.preview)
                toolbar.title = state.playableContent.title
                toolbar.subtitle = state.playableContent.subtitle
            }
            else -> {
                preview.setImageEntity(null)
                toolbar.title = null
                toolbar.subtitle = null
            }
        }
        // The icon choice mirrors the click listener in init, with one icon for each navigation
        // mode.
        toolbar.setNavigationIcon(
            when (state.navigationButtonMode) {
                PlayerScreen.NavigationButtonMode.MINIMIZE -> R.drawable.ic_down_arrow
                PlayerScreen.NavigationButtonMode.TO_PARENT -> R.drawable.ic_toolbar_back
                PlayerScreen.NavigationButtonMode.CLOSE -> R.drawable.ic_cross
            }
        )
    }

    override fun showDownloadError(message: String) {
        // Uses the shared dialogs holder's show-once alert for the download error, with a single
        // OK button that takes no action.
        dialogsHolder.showAlertOnce {
            setTitle(R.string.download_error)
            setMessage(message)
            setPositiveButton(R.string.ok, null)
        }
    }

    override fun showDownloadQualitySelection(onQualitySelected: (DownloadQuality?) -> Unit) {
        // Builds one action per DownloadQuality, in enum order. Each action passes its own
        // non-null quality to the callback.
        val items = DownloadQuality.values()
            .map { quality ->
                ActionsBottomBarState.Action(
                    null,
                    resources.getString(quality.titleRes)
                ) { onQualitySelected(quality) }
            }

        // The holder factory closes the dialog through the shared holder once an action is chosen.
        dialogsHolder.showOrUpdateBottomSheet(
            ActionsBottomBarState(items),
            R.layout.item_bottom_bar_actions,
            ActionsBottomBarState::class,
            null
        ) { ActionsBottomBarHolder(it) { dialogsHolder.closeDialog() } }
    }

    fun updateConfiguration(newConfig: Configuration) {
        // Example: landscape with a visible, maximized player is fullscreen. The status bar
        // becomes opaque, the stub is hidden, touch is disabled and the drawer is locked.
        // Landscape with a minimized player is not fullscreen, but the details pane is still
        // hidden because it depends only on orientation.
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isFullScreen = isLandscape && isPlayerContainerFullyVisible
        StatusBarUtil.setStatusBarTranslucent(activity, !isFullScreen)

        ModelUtils.forceHideDependentView(statusBarStub, isFullScreen)
        ModelUtils.forceHideDependentView(detailsContainer, isLandscape)
        // Requests another layout of the details pane once, on its next global layout, after the
        // visibility changes above.
        detailsContainer.runOnceWhenGlobalLayoutChanged { detailsContainer.requestLayout() }
        // The player receives both the maximized flag and the fullscreen flag, since a maximized
        // portrait player is not fullscreen.
        playerView.updateConfiguration(playerContainer.isMaximized, isFullScreen)
        playerContainer.setTouchEnabled(!isFullScreen)
        ModelUtils.setFullscreenAndAspect(playerContainer, isFullScreen)
        if (isFullScreen) {
            activity.lockDrawer()
        } else {
            activity.unlockDrawer()
        }
        // Fullscreen switches to the player background color. Leaving fullscreen restores the
        // theme background resolved at construction.
        if (isFullScreen) {
            setWindowBackground(R.color.player_background)
        } else {
            setWindowBackground(defaultBackgroundRes)
        }
        accessibilityOverlay.setFullscreen(isFullScreen)
    }
}
