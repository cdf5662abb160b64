/*
 * Shows instruction pages in a ViewPager2 with a dot indicator and can advance them automatically
 * every three seconds. The adapter comes from the card type, which is read from the styled
 * attributes at construction or set later. currentPage is shared by three paths: binding restores
 * the pager to it, the page callback records user swipes into it, and the handler increments it
 * before each automatic step. Auto-scrolling starts only after startAutoScroll is called and stops
 * on detach.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import androidx.viewpager2.widget.ViewPager2
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.card.BaseCardInstructionAdapter
import com.garberex.appcompat.card.CardInstructionDescriptionAdapter
import com.garberex.appcompat.card.CardInstructionSelectorAdapter
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.preference.COUIPreference
import com.support.card.R as CardR

class CustomCOUICardInstructionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0,
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {
    private var cardType = TYPE_GESTURE_DESCRIPTION
    private var pager: ViewPager2? = null
    private var currentPage = 0
    /**
     * Bound to the main looper, so page changes run on the UI thread; the handler is created on
     * first use.
     */
    private val handler by lazy { AutoScrollHandler(this, Looper.getMainLooper()) }
    private var adapter: BaseCardInstructionAdapter
    /**
     * Remembers which pager the current callback is registered on, so the callback can be removed
     * from that pager when the holder is bound again.
     */
    private var callbackPager: ViewPager2? = null
    private var pageCallback: PageChangeListener? = null

    companion object {
        const val TYPE_GESTURE_DESCRIPTION = 1
    }

    init {
        layoutResource = R.layout.custom_coui_component_card_instruction_preference
        context.obtainStyledAttributes(
            attrs,
            CardR.styleable.COUICardInstructionPreference,
            defStyleAttr,
            defStyleRes
        ).let {
            setCardType(
                it.getInteger(
                    CardR.styleable.COUICardInstructionPreference_instructionCardType,
                    TYPE_GESTURE_DESCRIPTION
                )
            )
            it.recycle()
        }
        adapter = getPageAdapter(cardType)

    }

    /**
     * Type 1 maps to the custom description adapter, 2 to the selector adapter, and any other
     * value to the stock description adapter.
     */
    private fun getPageAdapter(type: Int): BaseCardInstructionAdapter {
        return when (type) {
            TYPE_GESTURE_DESCRIPTION -> CustomCardInstructionDescriptionAdapter()
            2 -> CardInstructionSelectorAdapter()
            else -> CardInstructionDescriptionAdapter()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        pager = holder.findViewById(CardR.id.pager) as ViewPager2
        val indicator = holder.findViewById(CardR.id.indicator) as COUIPageIndicator
        // Dots are hidden when there are zero or one pages; with 3 pages, three dots are shown.
        indicator.visibility = if (adapter.itemCount <= 1) View.GONE else View.VISIBLE
        if (adapter.itemCount > 0) {
            pager?.apply {
                this.adapter = this@CustomCOUICardInstructionPreference.adapter
                // Returns to the last known page without animation after a rebind.
                setCurrentItem(currentPage, false)
                // Keeping every page offscreen means all pages stay created while the user pages
                // through them.
                offscreenPageLimit = this@CustomCOUICardInstructionPreference.adapter.itemCount
            }
            indicator.setDotsCount(adapter.itemCount)
            setPagerCallback(pager, indicator)
        }
    }

    private fun setPagerCallback(pager: ViewPager2?, indicator: COUIPageIndicator) {
        // Unregistering first stops callbacks from piling up when the holder is bound again.
        pageCallback?.let { callbackPager?.unregisterOnPageChangeCallback(it) }
        pageCallback = PageChangeListener(indicator, this).also { pager?.registerOnPageChangeCallback(it) }
        callbackPager = pager
    }

    fun setCardType(type: Int) {
        cardType = type
        // A new adapter does not receive the infos that were given to the previous one, so call
        // setDisplayInfos after this method.
        adapter = getPageAdapter(type)
        notifyChanged()
    }

    fun setDisplayInfos(displayInfos: List<CardInstructionDescriptionAdapter.DisplayInfo>) {
        adapter.updateDisplayInfos(displayInfos)
        // notifyChanged triggers a rebind, so the pager and the dot count pick up the new data.
        notifyChanged()
    }

    fun startAutoScroll() {
        if (adapter.itemCount == 0) return
        // Wraps past the last page: with 3 items, page 2 becomes 3 after a tick and is reset to 0.
        if (currentPage >= adapter.itemCount) {
            currentPage = 0
        }
        pager?.currentItem = currentPage
        // Removing the pending message keeps at most one tick queued, so repeated calls do not
        // make scrolling faster.
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, 3000L)
    }

    override fun onDetached() {
        super.onDetached()
        // Removes the pending tick, so the loop stops once the preference is detached.
        handler.removeMessages(1)
    }

    // Moves to the next page each time the delayed message arrives.
    class AutoScrollHandler(
        private val preference: CustomCOUICardInstructionPreference,
        looper: Looper
    ) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                preference.currentPage++
                preference.startAutoScroll()
            }
        }
    }

    class PageChangeListener(
        private val indicator: COUIPageIndicator,
        private val preference: CustomCOUICardInstructionPreference,
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            indicator.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            super.onPageScrolled(position, offset, offsetPixels)
            indicator.onPageScrolled(position, offset, offsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            indicator.onPageSelected(position)
            // Recording the selected page lets auto-scroll continue from the page the user swiped
            // to.
            preference.currentPage = position
        }
    }
}
