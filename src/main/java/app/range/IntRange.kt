/*
 * Integer closed range with step 1 built on b_2, whose a() and b() supply start and endInclusive.
 */
package app.range

import app.range.b_2

class IntRange(start: Int, endInclusive: Int) :
    b_2(start, endInclusive, 1), ClosedRange<Int> {
    override val start: Int
        get() = a()

    override val endInclusive: Int
        get() = b()

    override fun contains(value: Int): Boolean {
        return a() <= value && value <= b()
    }

    override fun equals(other: Any?): Boolean {
        // Two empty ranges are equal whatever their bounds.
        if (other is IntRange) {
            if (this.isEmpty() && other.isEmpty()
                || (this.start == other.start && this.endInclusive == other.endInclusive)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Every empty range hashes to -1 to agree with equals; for example, 2..5 gives 31*2+5 = 67.
     */
    override fun hashCode(): Int {
        return if (isEmpty()) -1
        else (31 * start + endInclusive)
    }

    override fun isEmpty(): Boolean {
        return start > endInclusive
    }

    override fun toString(): String =
        "$start..$endInclusive"

    companion object {
        val empty: IntRange
            get() = EMPTY_INSTANCE
        /**
         * 1..0 has its start above its end, so it is empty and equals any other empty range, such
         * as 5..3.
         */
        private val EMPTY_INSTANCE = IntRange(1, 0)
    }
}
