package com.talnemex.libcommonutils

/**
 * Search of the largest text size that fits.
 */
object AutoSizeSearch {
    /**
     * The largest size in [min]..[max] for which [check] gives a negative result (fits), or [min] when none does;
     * [check] gives a positive result for a size that does not fit, and fitting is assumed to hold up to some size.
     */
    fun binarySearch(min: Int, max: Int, check: (Int) -> Int): Int {
        var low = min
        var high = max
        var best = min
        while (low <= high) {
            val mid = (low + high) ushr 1
            if (check(mid) < 0) {
                best = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        return best
    }
}
