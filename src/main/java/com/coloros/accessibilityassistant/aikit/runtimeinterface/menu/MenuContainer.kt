/*
 * Shows a pop-up menu as a full-screen overlay inside a host FrameLayout, with the items drawn in
 * a RecyclerView card. attachTo adds the overlay once, hidden. show fills the adapter and makes
 * the overlay visible. It then posts a pass that reads the laid-out list size, translates the list
 * next to the anchor, and fades and scales it in. dismissMenu fades the list out and hides the
 * overlay when that fade ends or is cancelled; runOnMain routes both calls to the main thread.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.menu

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.coloros.accessibilityassistant.aikit.common.utils.ClickThrottle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.runOnMain
import com.coloros.accessibilityassistant.aikit.runtimeinterface.R
import com.garberex.appcompat.uiutil.ShadowUtils

import java.util.concurrent.CopyOnWriteArrayList

internal class MenuContainer(private val context: Context) {
    private val containerLayout = FrameLayout(context)

    private val menuRecyclerView = RecyclerView(context)

    private val adapter = MenuAdapter()

    /**
     * Latest fade started by animateMenu, kept so show can cancel one still running.
     */
    private var menuAnimator: ValueAnimator? = null

    init {
        // Taps on the overlay that no child consumes close the menu, so tapping outside the list
        // dismisses it.
        containerLayout.setOnClickListener { dismissMenu() }
        // WRAP_CONTENT with FrameLayout's default gravity places the list at the overlay's
        // top-left, so the translations set later act as overlay coordinates.
        containerLayout.addView(menuRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        menuRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        menuRecyclerView.layoutManager = LinearLayoutManager(menuRecyclerView.context)
        menuRecyclerView.setBackgroundResource(R.drawable.menu_background)
        MenuDividerDecoration(menuRecyclerView.context, LinearLayout.VERTICAL).apply {
            ContextCompat.getDrawable(menuRecyclerView.context, R.drawable.runtime_menu_divider_with_margin)?.let { setDrawable(it) }
        }.let { menuRecyclerView.addItemDecoration(it) }

        ShadowUtils.setElevationToView(menuRecyclerView, 2)
        menuRecyclerView.adapter = adapter
    }

    fun attachTo(parentContainerView: FrameLayout) {
        // The overlay starts gone, so it neither draws nor catches taps until show; MATCH_PARENT
        // makes it cover the whole parent.
        setContainerVisible(false)
        parentContainerView.addView(containerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun dismissMenu() {
        runOnMain {
            // Dismissal runs only when the list is visible and ClickThrottle.isRapidClick()
            // returns false; otherwise it only logs.
            if (menuRecyclerView.isVisible && !ClickThrottle.isRapidClick()) {
                animateMenu(false) {
                    setContainerVisible(false)
                }
                LogUtils.d(TAG, "dismiss menu")
                return@runOnMain
            }
            LogUtils.d(TAG, "isInvalidClick, skip")
        }
    }

    fun show(anchorView: View, menuItems: List<MenuItem>, anchorRect: Rect?) {
        runOnMain {
            // The overlay must be visible before the post below, or the list is never laid out and
            // reports zero size. A fade still running is cancelled first, so its end callback runs
            // before the overlay is shown again.
            menuAnimator?.cancel()
            setContainerVisible(true)

            // With no caller rect, the anchor view's on-screen rect is used and updateMenuPosition
            // takes the centred-above branch.
            val rect = anchorRect ?: Rect().apply {
                anchorView.getGlobalVisibleRect(this)
            }
            LogUtils.d(TAG, "show menu, tag view rect=$rect")
            updateMenuItems(menuItems)
            menuRecyclerView.apply {
                // Translation is reset so the positioning pass reads the list's untranslated
                // screen rect, and alpha 0 keeps it hidden until the fade-in.
                translationX = 0f
                translationY = 0f
                alpha = 0f
            }
            positionMenu(rect, anchorRect != null, anchorView)
        }
    }

    private fun updateMenuItems(menuItems: List<MenuItem>) {
        adapter.replaceItems(menuItems)
    }

    private fun setContainerVisible(visible: Boolean) {
        containerLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun positionMenu(anchorRect: Rect, useAnchor: Boolean, anchorView: View) {
        // Posting lets the new items be measured and laid out first, so the list's size and screen
        // rect are real when read.
        menuRecyclerView.post {
            updateMenuPosition(anchorRect, useAnchor, anchorView)
        }
    }

    /**
     * Without a caller rect, the list is centred above the anchor. With one, the rect's top is
     * taken as relative to anchorView and moved into overlay coordinates, and the list goes 12dp
     * below it, or above it when it would pass anchorView's bottom. Its centre then aligns to the
     * rect's left, clamped to 12dp margins.
     */
    private fun updateMenuPosition(anchorViewRect: Rect, useAnchor: Boolean, anchorView: View) {
        // 获取 RecyclerView 菜单的大小
        val menuRect = Rect()
        menuRecyclerView.getGlobalVisibleRect(menuRect)
        val tagRect = Rect(menuRect)

        // 1. 移到锚点的水平中点和顶部
        val midX = (anchorViewRect.left + anchorViewRect.right) / 2
        val topY = anchorViewRect.top
        tagRect.offsetTo(midX, topY)

        // 2. 水平居中，放在锚点上方
        val dp8 = context.resources.getDimensionPixelSize(com.coloros.accessibilityassistant.aikit.common.resources.R.dimen.dp_8)
        val dp12 = context.resources.getDimensionPixelSize(com.coloros.accessibilityassistant.aikit.common.resources.R.dimen.dp_12)
        // Example with dp_8 at 8 px: anchor left 100, right 300, top 500 and a 200x100 list move
        // tagRect to (200, 500), then to left 100, top 392.
        tagRect.offset(-(menuRect.width() / 2), -menuRect.height() - dp8)

        // 3. 距离屏幕左边 12dp
        if (tagRect.left < dp12) {
            tagRect.offsetTo(dp12, tagRect.top)
        }
        LogUtils.d(TAG, "menu rect=$menuRect, tagRect=$tagRect, $useAnchor")
        if (useAnchor) {
            val thiewB = Rect()
            anchorView.getGlobalVisibleRect(thiewB)
            val existLayoutRect = Rect()
            containerLayout.getGlobalVisibleRect(existLayoutRect)
            // This writes into the caller's Rect, the same object show received. Example: top 40
            // within anchorView, anchorView at 300 on screen, overlay at 100 gives 240.
            anchorViewRect.top += thiewB.top - existLayoutRect.top
            // 菜单容器的宽度
            val menuContainerLayoutWidth = containerLayout.width
            // 菜单容器的高度
            val menuContainerLayoutHeight = containerLayout.height
            // RecyclerView 菜单宽度
            val menuRecyclerViewWidth = menuRecyclerView.width
            // RecyclerView 菜单高度
            val menuRecyclerViewHeight = menuRecyclerView.height
            LogUtils.d(TAG,
                "setMenuPosition: menuRecyclerView w h = $menuRecyclerViewWidth, $menuRecyclerViewHeight" +
                "menuContainerLayout w h = $menuContainerLayoutWidth, $menuContainerLayoutHeight"
            )
            var translationY = anchorViewRect.top + dp12
            // Continuing with dp_12 at 36 px: 240 + 36 = 276. A list 150 tall reaches 426, past
            // anchorView's bottom (400 on screen, 300 in the overlay), so translationY becomes 240
            // - 150 - 36 = 54.
            if (translationY + menuRecyclerViewHeight > thiewB.bottom - existLayoutRect.top) {
                translationY = anchorViewRect.top - menuRecyclerViewHeight - dp12
            }

            LogUtils.d(
                TAG,
                "setMenuPosition: anchorViewRect = $anchorViewRect, translationY = $translationY"
            )

            // 计算 TranslationX，使菜单中心对齐锚点的左边，并限制在容器内
            var translationX = anchorViewRect.left - menuRecyclerViewWidth / 2
            val maxRightX = menuContainerLayoutWidth - dp12 - menuRecyclerViewWidth
            LogUtils.d(TAG, "setMenuPosition: translationX = $translationX, maxRightX = $maxRightX")
            // The left margin is checked first; only a value at or beyond dp12 can be pulled back
            // to maxRightX.
            if (translationX < dp12) {
                translationX = dp12
            } else if (translationX > maxRightX) {
                translationX = maxRightX
            }

            menuRecyclerView.apply {
                this.translationX = translationX.toFloat()
                this.translationY = translationY.toFloat()
            }
        } else {
            menuRecyclerView.apply {
                // The translation is the gap between the wanted screen rect and the untranslated
                // one: in the example, 100 - menuRect.left and 392 - menuRect.top.
                translationX = (tagRect.left - menuRect.left).toFloat()
                translationY = (tagRect.top - menuRect.top).toFloat()
            }
        }
        animateMenu(true)
    }

    private fun animateMenu(show: Boolean, onEnd: (() -> Unit)? = null) {
        menuRecyclerView.apply {
            // The pivot is the list's bottom centre, so the fade-in grows it upward from the edge
            // nearest the anchor in the centred-above case.
            pivotX = width.toFloat() / 2
            pivotY = height.toFloat() / 1
        }

        val animator = if (show) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }
        menuAnimator = animator

        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // Showing scales from 0 to 1 along with alpha; hiding changes only alpha, so scale
            // stays where the last show left it.
            if (show) {
                menuRecyclerView.scaleX = value
                menuRecyclerView.scaleY = value
            }
            menuRecyclerView.alpha = value
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }

            // Animator.cancel calls onAnimationCancel and then onAnimationEnd, so onEnd runs twice
            // on a cancel; hiding the overlay a second time changes nothing more.
            override fun onAnimationCancel(animation: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.duration = 300
        animator.start()
    }

    private inner class MenuAdapter : RecyclerView.Adapter<MenuViewHolder>() {
        private val items = CopyOnWriteArrayList<MenuItem>()
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MenuViewHolder {
            // With a null parent, the layout_ attributes on the item layout's root view are
            // dropped.
            return LayoutInflater.from(parent.context).inflate(R.layout.kit_container_menu_item, null).let {
                MenuViewHolder(it)
            }
        }

        override fun onBindViewHolder(
            holder: MenuViewHolder,
            position: Int
        ) {
            items[position].let {
                holder.bind(it)
            }
        }

        override fun getItemCount() = items.size

        fun replaceItems(menuItems: List<MenuItem>) {
            items.clear()
            items.addAll(menuItems)
            notifyDataSetChanged()
        }
    }

    private inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.menu_item_image)!!

        private val title = itemView.findViewById<TextView>(R.id.menu_item_text)!!

        fun bind(menuItem: MenuItem) {
            // An icon id of 0 means no icon, and the image view is then removed from layout.
            if (menuItem.menuIconResId != 0) {
                icon.visibility = View.VISIBLE
                icon.setImageResource(menuItem.menuIconResId)
            } else {
                icon.visibility = View.GONE
            }
            title.setText(menuItem.menuTitleResId)
            itemView.apply {
                // The listener is set on each bind because recycled holders move between items;
                // the menu is dismissed after the item's own handler runs.
                setOnClickListener {
                    menuItem.menuOnClickListener.onClick(it)
                    this@MenuContainer.dismissMenu()
                }
            }
        }
    }

    companion object {
        private const val TAG = "MenuContainer"
    }
}
