/*
 * Defines a closed range by its bounds; contains checks both bounds, and the range is empty when
 * start exceeds end.
 */
package app.range

interface ClosedRange<T : Comparable<T>> {
    fun contains(value: T): Boolean {
        return value >= start && value <= endInclusive
    }

    val endInclusive: T

    val start: T
    fun isEmpty(): Boolean {
        return start > endInclusive
    }
}
