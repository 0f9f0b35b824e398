/*
 * Supplies the calling thread's ThreadLocalRandom whenever c() is called.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import z5.a_2

class SystemRandom : a_2() {
    override fun c(): Random {
        return ThreadLocalRandom.current()
    }
}
