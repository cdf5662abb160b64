package midalor

import android.content.Context
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.garberex.appcompat.poplist.COUIPopupListWindow

/**
 * The menu of one kind of super link (phone, express, address, schedule, email, web), as
 * [app.share.MidaLorFactory] builds it: the menu items, or a popup list window.
 */
interface ActionMenuProvider {
    fun createItems(context: Context, data: String, index: Int): ArrayList<MenuItem2>

    fun createPopup(context: Context, data: String, index: Int, summaryId: String): COUIPopupListWindow
}
