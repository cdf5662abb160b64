package card

import app.proxy.ServiceInterface

/**
 * The fluid-card module's service side: the combined card's state, layout and refreshes, and
 * recording.
 */
interface CardInterface : ServiceInterface {
    fun setCombineCardState(state: Int)
    fun startRecording()
    fun updateCombineCardLayout(orientation: Int)
    fun stopRecording()
    fun refresh()
    /** Folds the combined card before its panel is created. */
    fun collapseCard()
    /** The subtitle state changed (3: no subtitle runs any more). */
    fun notifyState(state: Int)
    /** An application of the given type closed its card (2: global recording). */
    fun notifyCardClose(type: Int)
    /** Pushes the card's data again. */
    fun refreshCard()
    /** A summary is being generated behind the card. */
    fun onSummaryRunning()
}
