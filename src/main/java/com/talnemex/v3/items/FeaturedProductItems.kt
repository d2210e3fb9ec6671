package com.talnemex.v3.items

import com.talnemex.features.featuredProducts.FeaturedProductItem

/** A featured product with its banner: the wide card. */
typealias FeaturedProductFullItem = FeaturedProductItem.Full

/** A featured product without a banner: the small card. */
typealias FeaturedProductCompactItem = FeaturedProductItem.Compact
