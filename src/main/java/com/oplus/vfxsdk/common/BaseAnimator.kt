/*
 * Provides default methods that forward animation control and queries to the implementer's
 * animator. When animator is null, each command does nothing and each query returns null. A key
 * selects one animation inside that animator, and onTriger instead takes a state key.
 */
package com.oplus.vfxsdk.common

/**
 * Module outer animation interface
 */
interface BaseAnimator {
    val animator: AbsAnimator?

    fun onTriger(stateKey: String, isLayer: Boolean = false, cb: (() -> Unit)? = null) {
        animator?.onTriger(stateKey, isLayer, cb)
    }

    fun setAnimUpdateListener(key: String, cb: (Float) -> Unit) {
        animator?.setAnimUpdateListener(key, cb)
    }

    fun setAnimEndListener(key: String, cb: () -> Unit) {
        animator?.setAnimEndListener(key, cb)
    }

    fun setAnimMode(key: String, mode: Animator.AnimMode) {
        animator?.setAnimMode(key, mode)
    }

    fun getAnimators(): HashMap<String, Animator>? {
        return animator?.getAnimators()
    }

    fun getAllTrigers(): HashMap<String, Array<PassParams>>? {
        return animator?.getAllTrigers()
    }

    fun getTriger(stateKey: String): Array<PassParams?>? {
        return animator?.getTriger(stateKey)
    }

    fun pauseAnim(key: String) {
        animator?.pauseAnim(key)
    }

    fun playAnim(key: String) {
        animator?.playAnim(key)
    }

    fun restartAnim(key: String) {
        animator?.restartAnim(key)
    }

    fun seekAnimTo(key: String, time: Float) {
        animator?.seekAnimTo(key, time)
    }

    fun seekAnimNext(key: String) {
        animator?.seekAnimNext(key)
    }

    fun playAnimTo(key: String, progress: Float) {
        animator?.playAnimTo(key, progress)
    }
}
