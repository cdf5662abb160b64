/*
 * Pools reusable arrays of one fixed length, with subclasses choosing the array type through
 * createArray and sizeOf. Callers take an array with acquire and return it with release, and both
 * lock the queue.
 */
package com.coloros.translate.engine.asr

import app.util2.LogUtils
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

abstract class ArrayPool constructor(poolSize: Int) {
    private val pool: Queue<Any> = ConcurrentLinkedQueue<Any>()
    private var arraySize = 1024 * 64
    private var maxPoolSize = 32

    /**
     * A positive poolSize becomes the array length and caps the count at 2097152 / poolSize, so
     * 4096 gives 512. Otherwise the defaults of 65536 and 32 stay.
     */
    init {
        if (poolSize > 0) {
            arraySize = poolSize
            maxPoolSize = (1024 * 1024 * 2) / poolSize
        }
    }

    fun clear() {
        synchronized(pool) {
            pool.clear()
        }
    }

    /**
     * A reused array keeps its old contents, and only an empty queue leads to a fresh allocation.
     */
    fun acquire(): Any {
        var temp: Any? = null
        synchronized(pool) {
            temp = pool.poll()
            if (temp == null) {
                LogUtils.debug(
                    TAG, "Creating new array instance of size " + arraySize
                )
                temp = createArray(arraySize)
                LogUtils.debug(TAG, "Created temp bytes")
            }
        }
        return temp!!
    }

    protected abstract fun sizeOf(obj: Any?): Int

    protected abstract fun createArray(size: Int): Any

    /**
     * 将bytes缓存添加到对象池中
     *
     * @param array 需要回收的bytes对象
     * @return true，添加到对象池；false，未添加到对象池（一般是已经满了）
     */
    fun release(array: Any?): Boolean {
        if (array == null) {
            return false
        }

        val size = sizeOf(array)
        if (size != arraySize) {
            // 尺寸不匹配时不做回收。
            return false
        }

        var added = false
        synchronized(pool) {
            // Once maxPoolSize arrays are queued, the array is not kept and false is returned.
            if (pool.size < maxPoolSize) {
                added = pool.offer(array)
            }
        }
        return added
    }

    companion object {
        private const val TAG = "ByteArrayPool"
    }
}
