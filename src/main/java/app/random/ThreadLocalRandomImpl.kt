/*
 * Supplies random numbers from the calling thread's ThreadLocalRandom. Each method, and the impl
 * getter, asks for the current thread's generator on every call, so threads never share one
 * generator.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import app.random.base.RandomBase

class ThreadLocalRandomImpl : RandomBase() {
    override val impl: Random get() = ThreadLocalRandom.current()
    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
