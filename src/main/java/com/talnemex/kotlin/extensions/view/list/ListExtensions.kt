package com.talnemex.kotlin.extensions.view.list

/**
 * Returns list of first [count] elements of current list.
 * If current list has less than [count] elements, then returns current list.
 *
 * @throws IllegalArgumentException if [count] < 0
 */
fun <T> List<T>.listOfFirst(count: Int): List<T> {
    require(count >= 0) { "Count should be positive, but it's $count" }
    // subList returns a view backed by this list, not a copy, so later changes to the source show
    // through.
    return if (size > count) subList(0, count) else this
}

/**
 * Returns list of last [count] elements of current list.
 * If current list has less than [count] elements, then returns current list.
 *
 * @throws IllegalArgumentException if [count] < 0
 */
fun <T> List<T>.listOfLast(count: Int): List<T> {
    require(count >= 0) { "Count should be positive, but it's $count" }
    // With size 5 and count 2 this is subList(3, 5), the elements at indices 3 and 4.
    return if (size > count) subList(size - count, size) else this
}
