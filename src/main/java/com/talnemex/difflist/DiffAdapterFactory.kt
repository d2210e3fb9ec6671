package com.talnemex.difflist

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds the item kinds an adapter shows: which items each takes, its layout and how its holder is made.
 * The holder creators run with the context given to create as receiver. Every adapter made here shares
 * recycledViewPool; view types are unique across factories, so pools can be shared between them too.
 */
class DiffAdapterFactory<C>(
    defaultMaxRecycledViews: Int = DEFAULT_MAX_RECYCLED_VIEWS,
    init: Builder<C>.() -> Unit
) {
    class Registration<C>(
        val viewType: Int,
        val itemClass: Class<*>,
        val layoutId: Int,
        val spanSize: Int,
        val isFullSpan: Boolean,
        val maxRecycledViews: Int,
        val clickable: Boolean,
        val create: C.(View) -> TypedViewHolder<*>,
        val predicate: ((Any) -> Boolean)?
    ) {
        fun accepts(item: Any): Boolean = itemClass.isInstance(item) && predicate?.invoke(item) != false
    }

    class Builder<C>(val defaultMaxRecycledViews: Int) {
        internal val registrations = mutableListOf<Registration<C>>()

        /** Items of itemClass (for which predicate, when given, holds) get layoutId and the holder from create. */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> register(
            itemClass: Class<T>,
            layoutId: Int,
            maxRecycledViews: Int,
            isWholeLine: Boolean,
            create: C.(View) -> TypedViewHolder<in T>,
            predicate: ((T) -> Boolean)?
        ) = add(itemClass, layoutId, 1, isWholeLine, maxRecycledViews, false, create, predicate as ((Any) -> Boolean)?)

        /** Items of itemClass get layoutId and the holder from create. */
        fun <T : Any> register(itemClass: Class<T>, layoutId: Int, create: C.(View) -> TypedViewHolder<in T>) =
            register(itemClass, layoutId, defaultMaxRecycledViews, false, create, null)

        inline fun <reified T : Any> register(
            itemLayoutId: Int,
            spanSize: Int = 1,
            isFullSpan: Boolean = false,
            maxRecycledViews: Int = defaultMaxRecycledViews,
            clickable: Boolean = false,
            noinline creator: C.(View) -> TypedViewHolder<in T>
        ) = add(T::class.java, itemLayoutId, spanSize, isFullSpan, maxRecycledViews, clickable, creator, null)

        /** Items of class T whose getGenericField is a G. */
        inline fun <reified T : Any, reified G> registerGeneric(
            itemLayoutId: Int,
            noinline getGenericField: (T) -> Any?,
            spanSize: Int = 1,
            isFullSpan: Boolean = false,
            maxRecycledViews: Int = defaultMaxRecycledViews,
            clickable: Boolean = false,
            noinline creator: C.(View) -> TypedViewHolder<out T>
        ) = add(T::class.java, itemLayoutId, spanSize, isFullSpan, maxRecycledViews, clickable, creator) {
            G::class.java.isInstance(getGenericField(it as T))
        }

        @PublishedApi
        internal fun add(
            itemClass: Class<*>, layoutId: Int, spanSize: Int, isFullSpan: Boolean, maxRecycledViews: Int,
            clickable: Boolean, create: C.(View) -> TypedViewHolder<*>, predicate: ((Any) -> Boolean)?
        ) {
            registrations += Registration(
                nextViewType.incrementAndGet(), itemClass, layoutId, spanSize, isFullSpan, maxRecycledViews,
                clickable, create, predicate
            )
        }
    }

    private val registrations: List<Registration<C>> = Builder<C>(defaultMaxRecycledViews).apply(init).registrations

    val recycledViewPool = RecyclerView.RecycledViewPool().apply {
        registrations.forEach { setMaxRecycledViews(it.viewType, it.maxRecycledViews) }
    }

    /** A new, empty adapter whose holders are made with the given context. */
    fun create(context: C): DiffAdapter = DiffAdapter(registrations.map { reg ->
        DiffAdapter.ItemKind(reg.viewType, reg.layoutId, reg.spanSize, reg.isFullSpan, reg.maxRecycledViews, reg::accepts, { parent ->
            val view = LayoutInflater.from(parent.context).inflate(reg.layoutId, parent, false)
            if (reg.clickable) {
                view.isClickable = true
                view.isFocusable = true
            }
            reg.create(context, view)
        }, reg.itemClass)
    })

    companion object {
        const val DEFAULT_MAX_RECYCLED_VIEWS = 5
        @PublishedApi
        internal val nextViewType = AtomicInteger()
    }
}
