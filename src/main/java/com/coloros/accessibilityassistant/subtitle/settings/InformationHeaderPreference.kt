/*
 * Shows a settings header whose popup menu lets the user pick a range of 7, 30, 90 or 365 days and
 * reports the chosen count to a listener. Each bind finds the label, arrow and container views and
 * wires an InformationHeaderClickSelectMenu to the container. Choosing an item updates
 * selectedIndex and the label, passes the matching value to the listener and closes the menu. The
 * arrow animates with the menu's show and dismiss events.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.coloros.accessibilityassistant.settings.R
import com.garberex.appcompat.poplist.COUIContextMenu
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.rotateview.COUIRotateView

class InformationHeaderPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : Preference(context, attrs) {

    /**
     * Labels pair with dayValues by index, so both lists must keep the same order and length; for
     * example index 2 pairs the three-month label with 90.
     */
    private val dayLabels: List<String> = listOf(
        context.getString(R.string.collect_info_seven_day),
        context.getString(R.string.collect_info_one_month),
        context.getString(R.string.collect_info_three_month),
        context.getString(R.string.collect_info_one_year)
    )

    private val dayValues: List<Int> = listOf(7, 30, 90, 365)
    /**
     * Index into both lists for the current choice; it starts at 0, so the seven-day item is
     * checked until another is picked.
     */
    private var selectedIndex = 0

    private var clickSelectMenu: InformationHeaderClickSelectMenu? = null
    private var menuTextView: TextView? = null
    private var rotateView: COUIRotateView? = null
    private var container: ConstraintLayout? = null
    private var listener: OnDaysSelectedListener? = null

    init {
        setLayoutResource(R.layout.layout_information_header)
    }

    /**
     * Builds one enabled item per label and checks only the one at selectedIndex. If the container
     * was not found at bind, nothing is registered.
     */
    private fun buildMenuItems(context: Context) {
        val builtItems = ArrayList<PopupListItem>()
        for (i in dayLabels.indices) {
            val itemBuilder = PopupListItem.Builder()
            itemBuilder.setTitle(dayLabels[i])
            itemBuilder.setIsEnable(true)
            itemBuilder.setIsChecked(i == selectedIndex)
            builtItems.add(itemBuilder.build())
        }
        container?.let {
            clickSelectMenu?.registerForClickSelectItems(it, builtItems)
            clickSelectMenu?.popup?.setUseBackgroundBlur(true)
        }
    }

    fun getItemView(holder: PreferenceViewHolder?): View? {
        return holder?.itemView
    }

    fun bindViews(holder: PreferenceViewHolder?) {
        val itemView: View? = getItemView(holder)
        menuTextView = itemView?.findViewById<TextView>(R.id.recently_menu_tv)
        rotateView = itemView?.findViewById<COUIRotateView>(R.id.recently_rotate_view)
        container = itemView?.findViewById<ConstraintLayout>(R.id.recently_container)
        initMenu(context)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        bindViews(holder)
    }

    private fun onPreciseClick(context: Context, view: View?, x: Int, y: Int) {
        val id = view?.id
        // Only clicks on the container rebuild the items, which brings the check mark up to date
        // with selectedIndex before the menu shows.
        if (id == R.id.recently_container) {
            buildMenuItems(context)
        }
    }

    /**
     * Creates the menu once and reuses it on later binds, but sets its items and listeners again
     * each time so they refer to the views from the latest bind.
     */
    private fun initMenu(context: Context) {
        if (clickSelectMenu == null) {
            clickSelectMenu = InformationHeaderClickSelectMenu(context)
        }
        buildMenuItems(context)
        clickSelectMenu?.setHelperEnabled(true)
        clickSelectMenu?.setOnPreciseClickListener { view: View?, x: Int, y: Int ->
            onPreciseClick(context, view, x, y)
        }
        clickSelectMenu?.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            onItemSelected(
                parent, view, position, id
            )
        }
        clickSelectMenu?.setMenuShowStateListener(object : COUIContextMenu.MenuShowStateListener {
            override fun onShow() {
                rotateView?.startExpandAnimation()
                Log.d(TAG, "onClick = onShow")
            }

            override fun onDismiss() {
                rotateView?.startCollapseAnimation()
                Log.d(TAG, "onClick = onDismiss")
            }
        })
    }

    private fun onItemSelected(
        parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {
        // A selection within 500 ms of the last accepted one is ignored, leaving the choice, label
        // and menu unchanged.
        if (isEffectiveClick()) {
            selectedIndex = position
            menuTextView?.setText(dayLabels.get(position))
            listener?.onDaysSelected(dayValues.get(position))
            clickSelectMenu?.dismiss()
        }
    }

    private fun isEffectiveClick(): Boolean {
        val effective = !isRapidClick(SELECT_COLLECTION_INTERVAL)
        Log.d(TAG, "isEffectiveClick = $effective")
        return effective
    }

    /**
     * A click is rapid unless more than intervalsTime ms have passed since the last accepted
     * click, and rapid clicks leave lastClickTime unchanged. With 500 ms and an accepted click at
     * 1000, a click at 1400 is rapid and one at 1600 is accepted.
     */
    private fun isRapidClick(intervalsTime: Long): Boolean {
        val currentTime = SystemClock.uptimeMillis()
        var isRapid = false
        if (currentTime - lastClickTime > intervalsTime) {
            lastClickTime = currentTime
        } else {
            isRapid = true
        }
        return isRapid
    }

    fun setOnDaysSelectedListener(listener: OnDaysSelectedListener) {
        this.listener = listener
    }

    fun interface OnDaysSelectedListener {
        fun onDaysSelected(days: Int)
    }

    companion object {

        private const val TAG = "InformationHeaderPreference"
        private const val SELECT_COLLECTION_INTERVAL = 500L
        /**
         * Held in the companion, so every instance of this preference shares one debounce window.
         */
        private var lastClickTime = 0L
    }
}
