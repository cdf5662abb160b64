package renderevent

import com.coloros.accessibilityassistant.aikit.framework.render.entity.CopyContent
import com.coloros.accessibilityassistant.aikit.framework.render.entity.LinkText
import com.coloros.accessibilityassistant.aikit.framework.render.entity.PageIndex

/**
 * What the summary web page reports to its host through WebViewRendingManager's JS bridge, and
 * the results of the instructions the host runs in the page.
 */
interface EventListener {
    fun showPptEditMenu()

    fun onWebReady()

    fun onClickPageIndex(pageIndex: PageIndex)

    fun onClickLike(sessionId: String, requestId: String)

    fun onClickDislike(sessionId: String, requestId: String)

    fun onClickLink(linkText: LinkText)

    fun onClickCopy(copyContent: CopyContent)

    fun onShare()

    fun onClickReGenerate()

    fun onStopGenerate()

    fun setLog(log: String?)

    fun sendBase64File(params: String?)

    fun sendControlAreaEvent(isEnter: Boolean)

    /** The result of an instruction run by executeInstruction, as the page returned it. */
    fun onScriptResult(instruction: String, result: String)
}
