/*
 * Round-trips a PageBackStack subclass and ParcContentFormer through a Parcel. Each test checks a
 * rule before writing, then checks that the restored object keeps it. The parcelled helper writes
 * into a parcel, rewinds it, reads it back and recycles it, so the write and read lambdas must
 * match field for field.
 */
package com.talnemex.utils

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.talnemex.app.TvApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The page back stack and the content former keep their rules across a parcel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ParcelledUtilsTest {
    /**
     * Takes the page id from the bundle's "id" string. The Parcel constructor is what the restore
     * step calls.
     */
    class Stack : PageBackStack {
        constructor() : super()
        constructor(source: Parcel) : super(source)

        override fun getPageId(page: Bundle): String = page.getString("id")!!
    }

    /**
     * The "extra" value lets two pages with the same id be told apart, so the test can see which
     * copy of B was kept.
     */
    private fun page(id: String, extra: String = "") = Bundle().apply { putString("id", id); putString("extra", extra) }

    /**
     * The parcel is recycled in finally, even when the write or read throws.
     */
    private fun <T> parcelled(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            // Without the rewind, the read would start after the written data.
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun reAddingAPageDropsThePagesAboveItAndTheFirstPageStays() {
        val stack = Stack()
        listOf("A", "B", "C").forEach { stack.add(page(it)) }
        // With A, B, C on the stack, re-adding B leaves a size of 2: C is dropped and the new B
        // replaces the old one above A.
        stack.add(page("B", "again"))
        assertEquals(2, stack.size)

        val restored = parcelled({ stack.writeToParcel(it, 0) }, { Stack(it) })
        // The restored top is the later B, whose extra is "again".
        assertEquals("again", restored.lastPage!!.getString("extra"))
        assertEquals("A", restored.navigateBack()!!.getString("id"))
        // A is the first page: going back from it gives null, and the size stays 1.
        assertNull(restored.navigateBack())
        assertEquals(1, restored.size)
    }

    /**
     * writeToParcel writes kind before name, and createFromParcel reads them in that same order.
     * equals compares both fields.
     */
    class Tagged(private val kind: Int = 0, val name: String = "") : Parcelable {
        override fun describeContents() = kind
        override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeInt(kind); dest.writeString(name) }
        override fun equals(other: Any?) = other is Tagged && other.kind == kind && other.name == name
        /**
         * Hashing only name stays consistent with equals, since equal objects share a name.
         */
        override fun hashCode() = name.hashCode()

        companion object {
            // @JvmField exposes CREATOR as a static field, the form Parcelable lookup expects.
            @JvmField
            val CREATOR = object : Parcelable.Creator<Tagged> {
                override fun createFromParcel(source: Parcel) = Tagged(source.readInt(), source.readString() ?: "")
                override fun newArray(size: Int) = arrayOfNulls<Tagged>(size)
            }
        }
    }

    @Test
    fun contentIsGroupedByKindAndSurvivesAParcel() {
        val former = ParcContentFormer(listOf(Tagged(1, "a"), Tagged(2, "b"), Tagged(1, "c")))
        assertEquals(listOf("a", "c"), former.getItems(1).map { it.name })
        // For kinds 1 and 2 the result is a, c, b: both kind-1 items come before b, not in the
        // list's order a, b, c.
        assertEquals(listOf("a", "c", "b"), former.getItems(1, 2).map { it.name })

        val restored = parcelled({ former.writeToParcel(it, 0) }, { ParcContentFormer.CREATOR.createFromParcel(it) })
        // Relies on ParcContentFormer's equals to compare the restored items.
        assertEquals(former, restored)
    }
}
