/*
 * Top-level range helpers: min and max picks, clamping, and building descending, stepped and
 * half-open progressions on b_2 and IntRange.
 */
package app.range

import app.range.b_2
import app.range.f_2

internal fun maxInt(a: Int, b: Int): Int {
    return if (a < b) b else a
}

internal fun maxLong(a: Long, b: Long): Long {
    return if (a < b) b else a

}

internal fun maxDouble(a: Double, b: Double): Double {
    return if (a < b) b else a
}

internal fun minInt(a: Int, b: Int): Int {
    return if (a > b) b else a
}

internal fun minLong(a: Long, b: Long): Long {
    return if (a > b) b else a
}

/**
 * Clamps into the closed bounds: 15.coerceIn(0, 10) is 10 and -2 gives 0; a minimum above the
 * maximum throws before any comparison is made.
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue)
        throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

internal infix fun Int.downTo(to: Int): b_2 {
    // Passes step -1 to b_2.d.a for a run going down from this to the given end.
    return b_2.d.a(this, to, -1)
}

// Keeps the progression's direction and applies the new step size.
internal fun b_2.step(stepSize: Int): b_2 {
    f_2.a(stepSize > 0, stepSize)
    return b_2.d.a(a(), b(), if (c() > 0) stepSize else -stepSize)
}

// Int.MIN_VALUE as the exclusive end leaves nothing to include.
internal infix fun Int.until(to: Int): IntRange {
    // For example, 3 until 6 becomes 3..5; the guard keeps to - 1 from overflowing at
    // Int.MIN_VALUE.
    return if (to <= Int.MIN_VALUE) IntRange.empty else IntRange(this, to - 1)
}
