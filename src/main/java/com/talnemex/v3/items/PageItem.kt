package com.talnemex.v3.items

import androidx.annotation.DrawableRes
import com.talnemex.analytics.ResourceType
import com.talnemex.difflist.Diffable
import java.io.Serializable

/**
 * A page of the main menu. [PageInfo.key] is the page key the router opens it under: the page's
 * type for pages defined by the server, the action for built-in ones.
 */
sealed class PageItem : Diffable, Serializable {
    abstract val info: PageInfo

    override val id: String get() = info.id

    val key: String get() = info.key

    val name: String? get() = info.name

    /** Analytics name a collection's page by the collection, any other page by its own slug. */
    val resourceType: ResourceType get() = if (this is CollectionDetails) ResourceType.COLLECTION else ResourceType.PAGE

    val resourceId: String? get() = if (this is CollectionDetails) collection.slug ?: collection.id else info.slug ?: info.id

    /** A page of blocks (rows of collections); the main page is the one the app starts on. */
    data class Blocks(override val info: PageInfo, val isMain: Boolean = false) : PageItem()

    /** A page showing one collection as a grid. */
    data class SingleCollection(override val info: PageInfo, val collectionId: String) : PageItem()

    /** The details page of a collection. */
    data class CollectionDetails(override val info: PageInfo, val collection: ShortCollectionItem) : PageItem()

    /** A web page, shown in the app or opened in the external browser. */
    data class Web(override val info: PageInfo, val url: String, val useExternalBrowser: Boolean = false) : PageItem()

    /** A screen of the app itself (channels, settings, ...). */
    data class BuiltIn(override val info: PageInfo) : PageItem()

    /** A page of links to other pages. */
    data class Navigation(override val info: PageInfo, val pages: List<PageItem> = emptyList()) : PageItem()

    data class PageInfo(
        val id: String,
        val key: String,
        val slug: String?,
        val name: String?,
        @DrawableRes val iconRes: Int = 0
    ) : Serializable {
        /** An image from the backend; the pages it defines carry none. */
        val icon: com.talnemex.widgets.ImageEntity? get() = null

        /** The icon resource of a built-in page, null when it has none. */
        val predefinedImageRes: Int? get() = iconRes.takeIf { it != 0 }
    }

    companion object {
        @JvmStatic
        fun createBuiltInPage(id: String, key: String, slug: String?, name: String?, @DrawableRes iconRes: Int): PageItem =
            BuiltIn(PageInfo(id, key, slug, name, iconRes))

        @JvmStatic
        fun buildPageItem(id: String, key: String, slug: String?, name: String?, @DrawableRes iconRes: Int): PageItem =
            createBuiltInPage(id, key, slug, name, iconRes)
    }
}
