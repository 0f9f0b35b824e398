/*
 * Holds up to ten integer settings indexed by id. A bitmask records which ids were assigned, so an
 * unset entry can be told apart from a stored zero. Getters fall back to defaults when their bit
 * is clear, and merge copies only assigned entries.
 */
package http2

/**
 * SETTINGS 参数载体
 */
class Settings2 {
    private val values = IntArray(SETTINGS_COUNT)
    private var presenceFlags: Int = 0

    fun set(id: Int, value: Int): Settings2 {
        // Out-of-range ids are ignored silently, and this is still returned for chaining.
        if (id < 0 || id >= values.size) {
            return this
        }
        // For example, id 4 maps to bit 16.
        val bit = 1 shl id
        presenceFlags = presenceFlags or bit
        values[id] = value
        return this
    }

    /**
     * There is no range check. Ids 10 to 31 give false, and because shl uses the low five bits, id
     * 32 tests bit 0.
     */
    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return presenceFlags and bit != 0
    }

    fun size(): Int {
        return Integer.bitCount(presenceFlags)
    }

    /**
     * index is an array position, so an unset id reads as 0.
     */
    fun valueAt(index: Int): Int {
        return values[index]
    }

    fun getHeaderTableSize(): Int {
        return if (presenceFlags and 2 != 0) values[1] else -1
    }

    fun getMaxFrameSize(): Int {
        return if (presenceFlags and 16 != 0) values[4] else Int.MAX_VALUE
    }

    fun getInitialWindowSize(): Int {
        return if (presenceFlags and 128 != 0) values[7] else 65535
    }

    fun getMaxHeaderListSize(defaultValue: Int): Int {
        return if (presenceFlags and 32 != 0) values[5] else defaultValue
    }

    fun merge(other: Settings2) {
        for (i in 0 until SETTINGS_COUNT) {
            if (other.isSet(i)) {
                set(i, other.valueAt(i))
            }
        }
    }

    companion object {
        private const val SETTINGS_COUNT = 10
    }
}
