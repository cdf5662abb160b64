/*
 * Pools ShortArray buffers. release rejects any length other than the configured size, and a
 * non-ShortArray makes the cast in sizeOf throw.
 */
package com.coloros.translate.engine.asr

class ShortArrayPool(poolSize: Int) :
    ArrayPool(poolSize) {
    override fun sizeOf(obj: Any?): Int {
        return lengthOf(obj as ShortArray)
    }

    protected fun lengthOf(array: ShortArray): Int {
        return array.size
    }

    override fun createArray(size: Int): ShortArray {
        return ShortArray(size)
    }
}
