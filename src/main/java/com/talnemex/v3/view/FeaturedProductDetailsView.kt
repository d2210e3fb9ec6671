/*
 * Renders a featured product's detail screen from presenter state: a collapsible image banner or a
 * plain toolbar, an offline label, and a list of description, payment, subscription, plan, content
 * and footer rows. The presenter pushes data through showState, which fills the toolbars, banner
 * and the diffing adapter. Taps on rows go to the presenter for payment or unsubscribe actions, or
 * to the router for content. Two status bar stubs sit behind a full-screen layout: the expanded
 * one takes a colour from the banner image, and the collapsed one fades in as the app bar scrolls
 * away.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.graphics.Palette
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.FeaturedProductDetails
import com.talnemex.v3.holders.FeaturedProductBannerHolder
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.FeaturedProductDescriptionItem
import com.talnemex.v3.items.FeaturedProductDetailsItem
import com.talnemex.v3.items.FeaturedProductFooterItem
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PendingPaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.FeaturedProductDescriptionViewHolder
import com.talnemex.v3.viewholders.FeaturedProductFooterViewHolder
import com.talnemex.v3.viewholders.HintMessageViewHolder
import com.talnemex.v3.viewholders.PaymentErrorViewHolder
import com.talnemex.v3.viewholders.PendingPaymentPlanViewHolder
import com.talnemex.v3.viewholders.PlanViewHolder
import com.talnemex.v3.viewholders.SegmentViewHolder
import com.talnemex.v3.viewholders.SubscriptionViewHolder
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.StatusBarStub
import kotlin.math.min

/**
 * Every view is looked up in the constructor, so an instance must be built only after the
 * activity's content layout holding these ids is set.
 */
class FeaturedProductDetailsView(private val activity: Activity, private val router: Router) : MvpView<FeaturedProductDetails.Presenter>(), FeaturedProductDetails.View {
    override val unsubscribeFlowView = UnsubscribeFlowView(activity)

    override val paymentFlowView = PaymentFlowView(activity, router)

    private val list = activity.findViewById<RecyclerView>(R.id.list)
    private val toolbarForBanner = activity.findViewById<Toolbar>(R.id.toolbarForBanner)
    private val toolbarNoBanner = activity.findViewById<Toolbar>(R.id.toolbarNoBanner)
    private val offlineLabel = activity.findViewById<TextView>(R.id.offlineLabel)
    private val bannerRoot = activity.findViewById<FrameLayout>(R.id.bannerRoot)
    private val statusBarStubExpanded = activity.findViewById<StatusBarStub>(R.id.statusBarStubExpanded)
    private val statusBarStubCollapsed = activity.findViewById<StatusBarStub>(R.id.statusBarStubCollapsed)
    private val appBar = activity.findViewById<AppBarLayout>(R.id.appBar)
    private val loadingIndicator = activity.findViewById<AppCompatProgressBar>(R.id.loadingIndicator)

    /**
     * Once the banner bitmap arrives, Palette works out colours off the main thread and tints the
     * expanded stub with the image's dark muted colour. It falls back to the banner background
     * colour when there is no such swatch. A null bitmap or palette leaves the tint as it was.
     */
    private val bannerHolder = FeaturedProductBannerHolder(bannerRoot) { bitmap ->
        bitmap?.let {
            Palette.from(it).generate { palette ->
                palette?.let {
                    statusBarStubExpanded.setBackgroundColor(it.getDarkMutedColor(ContextCompat.getColor(activity, R.color.features_product_banner_background)))
                }
            }
        }
    }

    /**
     * Each item class maps to one layout and holder. Plan and subscription taps reach the
     * presenter only while one is attached, because the safe call drops them otherwise. Only
     * content segments allow view recycling.
     */
    private val adapter = DiffAdapter.create {
        register(FeaturedProductDescriptionItem::class, R.layout.item_featured_product_description, factory = { _, view -> FeaturedProductDescriptionViewHolder(view) })
        register(FeaturedProductFooterItem::class, R.layout.item_featured_product_footer, factory = { _, view -> FeaturedProductFooterViewHolder(view) })
        register(ContentByProductSegment::class, R.layout.item_collection, allowViewRecycling = true) { _, view ->
            SegmentViewHolder(view, router) {
                router.showProductContent(it)
            }
        }
        register(PlanItem::class, R.layout.item_product_details_plan) { _, view ->
            PlanViewHolder(view) {
                presenter?.startPaymentFlow(it)
            }
        }
        register(SubscriptionItem::class, R.layout.item_product_details_subscription) { _, view ->
            SubscriptionViewHolder(view) {
                presenter?.unsubscribe(it)
            }
        }
        register(PendingPaymentPlan::class, R.layout.item_product_details_pending_plan, factory = { _, view -> PendingPaymentPlanViewHolder(view) })
        register(PaymentStatus.Error::class, R.layout.item_payment_error, factory = { _, view -> PaymentErrorViewHolder(view) })
        register(HeaderItem::class, R.layout.item_hint_message, factory = { _, view -> HintMessageViewHolder(view) })
    }

    /**
     * In the offset listener, verticalOffset is 0 when expanded and goes negative as the bar
     * collapses. For example, with a 600px banner and a 150px toolbar the divisor is -450, so an
     * offset of -225 gives alpha 0.5 and -450 gives 1. min keeps the alpha at or below 1.
     */
    init {
        // On Lollipop and newer, content is laid out behind the status bar, so the stubs paint
        // that area instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Fade in the collapsed status bar stub as the banner collapses
        appBar.addOnOffsetChangedListener { _, verticalOffset ->
            statusBarStubCollapsed.alpha =
                    min(verticalOffset.toFloat() / (-bannerRoot.height + toolbarForBanner.height), 1f)
        }
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        toolbarForBanner.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbarNoBanner.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        // Both toolbars send back navigation to the activity's own back handling.
        toolbarForBanner.setNavigationOnClickListener { activity.onBackPressed() }
        toolbarNoBanner.setNavigationOnClickListener { activity.onBackPressed() }
    }

    override fun closeProductsFlow() {
        router.resumeMain()
    }

    override fun showState(state: MayOfflineState<FeaturedProductDetailsItem>) {
        // The offline label shows only when offline with nothing cached. The loading indicator
        // hides on any state, even an empty one.
        offlineLabel.setVisible(state.isOffline && state.state == null)
        loadingIndicator.setVisible(false)
        // A null state leaves whatever was shown before untouched.
        state.state?.let { showStateInternal(it) }
    }

    private fun showStateInternal(item: FeaturedProductDetailsItem) {
        toolbarForBanner.title = item.description.name
        toolbarNoBanner.title = item.description.name
        item.banner?.let {
            bannerHolder.show(it)
        }
        val isBannerVisible = item.banner != null
        // Banner present: app bar shown, plain toolbar hidden. Banner absent: the reverse.
        appBar.setVisible(isBannerVisible)
        toolbarNoBanner.setVisible(!isBannerVisible)

        // Plans are offered only when there is neither an active subscription nor a pending plan.
        // For example, a non-null subscription makes plans null, so no PlanItem rows appear.
        val plans: Collection<PlanItem>? = if (item.subscription != null || item.pendingPlan != null) null else item.plans.plans
        // The row order here is the on-screen order. listOfNotNull drops an absent payment error,
        // subscription, pending plan or footer, and the plans and content are spread in as
        // separate rows.
        adapter.showItems(listOfNotNull(
                item.description,
                item.paymentError,
                item.subscription,
                item.pendingPlan,
                *(plans ?: emptyList<PlanItem>()).toTypedArray(),
                *item.content.toTypedArray(),
                item.description.footer
        ))

        // Without a banner, the postponed enter transition starts right away; with a banner, this
        // method does not start it.
        if (!isBannerVisible) ActivityCompat.startPostponedEnterTransition(activity)
    }
}
