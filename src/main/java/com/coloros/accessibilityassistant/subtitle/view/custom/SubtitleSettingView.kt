/*
 * Builds a subtitle settings panel with a text preview and two seek bars, one for the font-size
 * level and one for the background alpha. Seek bar changes and the public setters emit into two
 * MutableStateFlows. Collectors on this view's own lifecycle scope push each value to the preview,
 * the seek bar and the labels. The init order matters: views must be found before listeners and
 * collectors use them. Attaching moves the lifecycle to CREATED and detaching moves it to
 * DESTROYED, which cancels the collectors; a later attach rebuilds the registry and relaunches
 * them.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope

import com.coloros.accessibilityassistant.bury.SettingTrackReporter
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.seekbar.COUISectionSeekBar
import com.garberex.appcompat.seekbar.COUISeekBar
import com.support.appcompat.R as SupportR

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SubtitleSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), LifecycleOwner {

    /**
     * These fields are nullable because each lookup uses as?, which yields null if the id is
     * missing or the view has another type; every use then skips that view.
     */
    private var previewView: ParagraphBgTextView? = null
    private var fontSizeSeekBar: COUISectionSeekBar? = null
    private var bgAlphaSeekBar: COUISeekBar? = null
    private var fontSizeDes: TextView? = null
    private var bgAlphaDes: TextView? = null

    //文本大小
    private val fontSizeLevelFlow =
        MutableStateFlow(SubtitleStyle.FontSizeLevel.DEFAULT)

    //背景透明度
    private val bgAlphaFlow = MutableStateFlow(0.95f)

    /**
     * This is a var because onAttachedToWindow replaces it after a destroy.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    init {
        inflate(context, R.layout.custom_subtitle_setting_view, this)
        initViews()
        setupSeekBars()
        launchFlows()
    }

    private fun initViews() {
        setPadding(
            context.resources.getDimensionPixelSize(R.dimen.dp_16),
            context.resources.getDimensionPixelSize(R.dimen.dp_12),
            context.resources.getDimensionPixelSize(R.dimen.dp_16),
            0,
        )
        previewView = findViewById<View>(R.id.subtitle_preview) as? ParagraphBgTextView
        fontSizeSeekBar = findViewById<View>(R.id.section_seek_bar_font_size) as? COUISectionSeekBar
        // Seek bar progress equals the level's ordinal, so the maximum is the level count minus
        // one; with five levels it would be 4.
        fontSizeSeekBar?.max = SubtitleStyle.FontSizeLevel.values().size - 1
        bgAlphaSeekBar = findViewById<View>(R.id.seek_bar_bg_alpha) as? COUISeekBar
        // Progress 0..100 maps to an alpha of progress / 100f.
        bgAlphaSeekBar?.max = 100

        fontSizeDes = findViewById<View>(R.id.tv_font_size_des) as? TextView
        bgAlphaDes = findViewById<View>(R.id.tv_bg_alpha) as? TextView
    }

    private fun launchFlows() {
        val scope = getLifecycle().coroutineScope
        // A StateFlow hands its current value to a new collector at once, so the default level is
        // shown on launch. If setting progress echoes the same level back through the listener,
        // the StateFlow drops it as equal, so no loop forms.
        fontSizeLevelFlow.onEach { level ->
            fontSizeSeekBar?.progress = level.ordinal
            previewView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, level.fontSize.toFloat())
            fontSizeDes?.text = context?.getString(level.desc)
        }.flowOn(Dispatchers.Main)
            .launchIn(scope)
        bgAlphaFlow.onEach { alpha ->
            AppLog.debug(TAG, "launchFlows: bgAlphaStateFlow.onEach alpha= $alpha")
            previewView?.setBgAlpha(alpha)
            // toInt truncates toward zero, so an alpha of 0.505 gives 50.
            val alphaIntNumber = (alpha * 100).toInt()
            setAlphaDes(alphaIntNumber)
        }.flowOn(Dispatchers.Main)
            .launchIn(scope)
    }

    private fun setupSeekBars() {
        fontSizeSeekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean) {
                // tryEmit on a MutableStateFlow always succeeds, so the logged success is true.
                val success = fontSizeLevelFlow.tryEmit(SubtitleStyle.FontSizeLevel.fromLevel(progress))
                AppLog.debug(TAG, "fontSizeSeekBar: progress= $progress fromUser= $fromUser success= $success")
            }

            override fun onStartTrackingTouch(seekBar: COUISeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: COUISeekBar?) {

            }
        })

        val alphaSeekBarChangeListener = object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean) {
                // For example, progress 95 gives an alpha of 0.95.
                val alpha = progress / 100f
                AppLog.debug(
                    TAG, "bgAlphaSeekBar: progress= $progress " +
                        " percent= $alpha fromUser= $fromUser"
                )
                val success = bgAlphaFlow.tryEmit(alpha)
                AppLog.debug(TAG, "bgAlphaSeekBar: success= $success")
            }

            override fun onStartTrackingTouch(seekBar: COUISeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: COUISeekBar?) {
            }
        }
        bgAlphaSeekBar?.setOnSeekBarChangeListener(alphaSeekBarChangeListener)
        // Clicking the label resets the alpha to 95 / 0.95. The listener is detached while
        // progress is set, so the value reaches the flow only through the direct tryEmit; the
        // listener is then reattached.
        bgAlphaDes?.setOnClickListener {
            bgAlphaSeekBar?.stopPhysicsMove()
            bgAlphaSeekBar?.setOnSeekBarChangeListener(null)
            bgAlphaSeekBar?.progress = 95
            bgAlphaFlow.tryEmit(0.95f)
            bgAlphaSeekBar?.setOnSeekBarChangeListener(alphaSeekBarChangeListener)

            SettingTrackReporter.reportClickAlphaRollBack()
        }
    }

    private fun setAlphaDes(progress: Int) {
        // Only progress 95 counts as the default and shows the default text in the primary label
        // color. Any other value shows the rollback text in the theme color, which the click
        // listener above turns into a reset.
        if (progress == 95) {
            bgAlphaDes?.text = context?.getString(R.string.font_size_default)
            context?.apply {
                val color = getColor(SupportR.color.coui_color_label_primary)
                bgAlphaDes?.setTextColor(color)
            }
        } else {
            bgAlphaDes?.text = context?.getString(R.string.bg_alpha_des_rollback)
            bgAlphaDes?.setTextColor(COUIContextUtil.getAttrColor(context, SupportR.attr.couiColorLabelTheme))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only CREATED and DESTROYED are ever reached. ON_DESTROY cancels the lifecycle scope,
        // ending the collectors launched in init or on a later attach.
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            // The old registry's coroutine scope was cancelled on destroy, so a new registry
            // supplies a fresh scope for the relaunched collectors.
            lifecycleRegistry = LifecycleRegistry(this)
            launchFlows()
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching stops the collectors, but both flows keep their last values for the getters.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    fun getSubtitleFontSize(): SubtitleStyle.FontSizeLevel {
        AppLog.debug(
            TAG, "getSubtitleFontSize: fontSizeLevelStateFlow.value= " +
                "${fontSizeLevelFlow.value}"
        )
        // This returns the last emitted level, or DEFAULT if none was emitted.
        return fontSizeLevelFlow.value
    }

    /**
     * @param alpha 透明度，取值范围：0.0f ~ 1.0f
     */
    fun setSubtitleBackgroundAlpha(alpha: Float) {
        // Setting progress may fire the listener with progress / 100f, so the exact alpha is
        // emitted afterwards and wins. For example, 0.957 moves the bar to 95, and the flow then
        // holds 0.957. Values outside 0..1 are not clamped here.
        val progress = (alpha * 100).toInt()
        bgAlphaSeekBar?.setProgress(progress)
        bgAlphaFlow.tryEmit(alpha)
    }

    /**
     * @return 透明度，取值范围：0.0f ~ 1.0f
     */
    fun getSubtitleBackgroundAlpha(): Float {
        AppLog.debug(
            TAG, "getSubtitleBackgroundAlpha: bgAlphaStateFlow.value= " +
                "${bgAlphaFlow.value}"
        )
        return bgAlphaFlow.value
    }

    fun setSubtitleFontSize(level: SubtitleStyle.FontSizeLevel) {
        // Only the flow changes here; its collector updates the seek bar, the preview and the
        // label.
        fontSizeLevelFlow.tryEmit(level)
    }

    companion object {
        private const val TAG = "SubtitleSettingView"
    }
}
