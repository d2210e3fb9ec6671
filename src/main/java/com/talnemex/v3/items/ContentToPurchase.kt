/*
 * Models the kinds of purchasable content as a closed set of subtypes: Movie, Series, Season,
 * Channel and Audioshow. Each one exposes an id, slug, title, optional preview image, a fixed API
 * type string and a ContentIdentity. Every subtype except Season builds its identity from its own
 * id. Because the hierarchy is sealed, a `when` over ContentToPurchase can cover all five subtypes
 * without an else branch. Each subtype hand-writes value equality, hashing and toString over its
 * own constructor properties, so two instances built from the same data compare equal and hash
 * alike.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithIdAndSlug
import java.io.Serializable

/**
 * Subtypes pass id and slug for WithIdAndSlug through their constructors, while apiType and
 * contentIdentity are fixed per subtype and computed at construction rather than passed in.
 */
sealed class ContentToPurchase : WithIdAndSlug, Serializable {
    abstract val contentIdentity: ContentIdentity
    abstract val preview: Image?
    abstract val title: String
    abstract val apiType: String

    class Movie(
        override val id: String,
        override val slug: String,
        override val title: String,
        override val preview: Image?,
        val poster: Image?
    ) : ContentToPurchase() {
        override val apiType = "movies"
        /**
         * Computed once when the object is built, keyed only by id, so two Movies with the same id
         * but different titles share an identity while still being unequal.
         */
        override val contentIdentity = ContentIdentity.movie(id)

        /**
         * Equality is by value over all five constructor properties, and only another Movie can
         * match, so a Series with identical fields is not equal to this Movie.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is Movie) {
                return id == other.id
                        && slug == other.slug
                        && title == other.title
                        && preview == other.preview
                        && poster == other.poster
            }
            return false
        }

        /**
         * Folds exactly the fields equals compares, using the multiplier 31. A null image
         * contributes 0, so equal Movies always produce equal hash codes.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + slug.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + (preview?.hashCode() ?: 0)
            result = 31 * result + (poster?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Movie(id=$id, slug=$slug, title=$title, preview=$preview, poster=$poster)"
        }

    }

    class Series(
        override val id: String,
        override val slug: String,
        override val title: String,
        override val preview: Image?,
        val poster: Image?
    ) : ContentToPurchase() {
        override val apiType = "series"
        override val contentIdentity = ContentIdentity.series(id)

        /**
         * Mirrors the Movie version but accepts only Series, keeping the two subtypes distinct
         * even when every field matches.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is Series) {
                return id == other.id
                        && slug == other.slug
                        && title == other.title
                        && preview == other.preview
                        && poster == other.poster
            }
            return false
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + slug.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + (preview?.hashCode() ?: 0)
            result = 31 * result + (poster?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Series(id=$id, slug=$slug, title=$title, preview=$preview, poster=$poster)"
        }
    }

    /**
     * seriesId is private and is only read for the identity, equality, hashing and toString.
     */
    class Season(
        override val id: String,
        override val slug: String,
        val seriesTitle: String,
        val number: Int,
        override val preview: Image?,
        val poster: Image?,
        private val seriesId: String
    ) : ContentToPurchase() {
        /**
         * title is just a copy of seriesTitle and does not include the season number, so equals
         * and hashCode compare seriesTitle directly instead of title.
         */
        override val title = seriesTitle
        override val apiType = "season"

        // A season is identified by the series it belongs to.
        override val contentIdentity = ContentIdentity.series(seriesId)

        /**
         * Equality includes id, number and seriesId, so two seasons of the same series share a
         * contentIdentity but are still unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is Season) {
                return id == other.id
                        && slug == other.slug
                        && seriesTitle == other.seriesTitle
                        && number == other.number
                        && preview == other.preview
                        && poster == other.poster
                        && seriesId == other.seriesId
            }
            return false
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + slug.hashCode()
            result = 31 * result + seriesTitle.hashCode()
            // number is already an Int, so it is folded in directly without calling hashCode.
            result = 31 * result + number
            result = 31 * result + (preview?.hashCode() ?: 0)
            result = 31 * result + (poster?.hashCode() ?: 0)
            result = 31 * result + seriesId.hashCode()
            return result
        }

        override fun toString(): String {
            return "Season(id=$id, slug=$slug, seriesTitle=$seriesTitle, number=$number, preview=$preview, poster=$poster, seriesId=$seriesId)"
        }

    }

    /**
     * Matches the shape of Movie, except that the extra image is a logo instead of a poster.
     */
    class Channel(
        override val id: String,
        override val slug: String,
        override val title: String,
        override val preview: Image?,
        val logo: Image?
    ) : ContentToPurchase() {
        override val apiType = "channels"
        override val contentIdentity = ContentIdentity.channel(id)

        /**
         * Only another Channel with the same id, slug, title, preview and logo is equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is Channel) {
                return id == other.id
                        && slug == other.slug
                        && title == other.title
                        && preview == other.preview
                        && logo == other.logo
            }
            return false
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + slug.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + (preview?.hashCode() ?: 0)
            result = 31 * result + (logo?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Channel(id=$id, slug=$slug, title=$title, preview=$preview, logo=$logo)"
        }
    }

    /**
     * Takes no preview parameter; its only image is the logo.
     */
    class Audioshow(
        override val id: String,
        override val slug: String,
        override val title: String,
        val logo: Image?
    ) : ContentToPurchase() {
        override val apiType = "audioshow"
        override val contentIdentity = ContentIdentity.audioshow(id)

        // Audio shows have no preview image.
        override val preview: Image? = null

        /**
         * preview is always null here, so equality and hashing cover just the four constructor
         * properties.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is Audioshow) {
                return id == other.id
                        && slug == other.slug
                        && title == other.title
                        && logo == other.logo
            }
            return false
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + slug.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + (logo?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Audioshow(id=$id, slug=$slug, title=$title, logo=$logo)"
        }
    }
}
