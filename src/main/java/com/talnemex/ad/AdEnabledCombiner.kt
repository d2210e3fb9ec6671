package com.talnemex.ad

import com.talnemex.v3.items.ProfileItem

internal object AdEnabledCombiner {

    /**
     * Combines profile and ad enabled products to detect if ad should be shown.
     * A missing profile counts as ads allowed.
     *
     * Truth table:
     *
     * | isAdsAllowed | withAddOnProduct     | Result |
     * |--------------|----------------------|--------|
     * | true         | withAddOnProduct     | false  |
     * | true         | not withAddOnProduct | true   |
     * | false        | withAddOnProduct     | false  |
     * | false        | not withAddOnProduct | false  |
     */

    fun combine(profile: ProfileItem?, enableByProducts: Boolean): Boolean =
        if (profile?.isAdsAllowed != false) {
            // Any isAdsAllowed value other than false defers to the product result; an explicit
            // false always wins.
            enableByProducts
        } else {
            false
        }
}
