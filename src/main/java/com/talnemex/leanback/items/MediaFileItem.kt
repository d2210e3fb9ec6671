/*
 * Holds a media file's id, title, mime, uri, type and duration in milliseconds as a Serializable
 * value. Equality, hashing and the text form all use these same six fields.
 */
package com.talnemex.leanback.items

import java.io.Serializable

/**
 * Класс, описывающий свойства файла
 */

class MediaFileItem : Serializable {
    val id: Long = 0L
    val title: String? = null
    private var mime: String? = null
    val uri: String? = null
    private var type: MediaFileType? = null
    private var durationMs: Long = 0L

    /**
     * Items are equal only when all six fields match; nullable fields compare with ==, so two
     * nulls match.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true

        if (o is MediaFileItem) {
            val that = o as MediaFileItem

            return (this.id == that!!.id
                    && this.title == that.title
                    && this.mime == that.mime
                    && this.uri == that.uri
                    && this.type == that.type
                    && this.durationMs == that.durationMs)

        }
        return false
    }

    /**
     * Hashes the same six fields as equals, so equal items hash alike. A null field adds 0, and
     * each step multiplies the running value by 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (if (title != null) title!!.hashCode() else 0)
        result = 31 * result + (if (mime != null) mime!!.hashCode() else 0)
        result = 31 * result + (if (uri != null) uri!!.hashCode() else 0)
        result = 31 * result + if (type != null) type!!.hashCode() else 0
        // Boxing to Long uses its hash, which XORs the high and low 32 bits.
        result = 31 * result + java.lang.Long.valueOf(durationMs).hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaFileItem(id=$id, title=$title, mime=$mime, uri=$uri, type=$type, durationMs=$durationMs)"
    }
}
