package host

/**
 * A screen that lets a view inside it say that the next jump away from it is one the screen started
 * itself, so leaving the screen does not send the subtitles back to their float window.
 */
interface InterruptJumpHost {
    fun setInterruptJumpFloatWindow(mIsInterruptJumpFilter: Boolean)
}
