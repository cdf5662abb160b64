package card

import app.proxy.ServiceInterface

/**
 * The fluid-card module's service side: the combined card's state, layout, collapse, close and
 * refresh, and recording.
 */
interface CardInterface : ServiceInterface {
    fun setCombineCardState(state: Int)
    fun startRecording()
    fun updateCombineCardLayout(orientation: Int)
    fun stopRecording()
    fun refresh()
    fun collapseCard()
    fun notifyState(state: Int)
    fun notifyCardClose(type: Int)
    fun refreshCard()
    fun onSummaryRunning()
}
