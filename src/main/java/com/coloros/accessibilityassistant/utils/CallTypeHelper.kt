/*
 * Small UI helpers: scale animations for pressing and releasing a view, fallbacks for null or
 * empty strings, copying a theme type into intents, and toast display. Toast requests go through
 * ViewAnimUtils, which defers each display with ThreadUtils.postToMainDelayed and then builds a
 * new SystemToast for every message, resolving resource ids through ResourceUtils. ToastUtil and
 * CallTypeHelper are only further names for that path.
 */
package com.coloros.accessibilityassistant.utils

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.PathInterpolator
import com.coloros.accessibilityassistant.widget.SystemToast

private val pressInterpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
private val releaseInterpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

/**
 * Shrinks the view to 90% over 200 ms around its center. The pivot is taken from the current size,
 * so a view not yet laid out (width 0) scales toward its top-left corner. Every frame invalidates
 * the root view, so the whole window redraws.
 */
fun View.animateScaleDown(delay: Long = 0): ViewPropertyAnimator {
    pivotX = width / 2f
    pivotY = height / 2f

    return animate()
        .scaleX(0.9f)
        .scaleY(0.9f)
        .setDuration(200)
        .setInterpolator(pressInterpolator)
        .setStartDelay(delay)
        .setUpdateListener { animation ->
            rootView.invalidate()
        }
}

/**
 * Returns the view to full size over 340 ms, undoing animateScaleDown. The root view is
 * invalidated once before the animation starts and again on every frame.
 */
fun View.animateScaleUp(delay: Long = 0): ViewPropertyAnimator {
    pivotX = width / 2f
    pivotY = height / 2f
    rootView.invalidate()

    return animate()
        .scaleX(1f)
        .scaleY(1f)
        .setDuration(340)
        .setInterpolator(releaseInterpolator)
        .setStartDelay(delay)
        .setUpdateListener { animation ->
            rootView.invalidate()
        }
}

/**
 * Null and "" are treated alike, and the lambda runs only in those cases, so it is never evaluated
 * for non-empty text.
 */
fun String?.ifEmpty(defaultValue: () -> String): String {
    return if (this.isNullOrEmpty()) defaultValue() else this
}

/** Other names callers use for [ifEmpty]. */
fun String?.ifNullOrEmpty(defaultValue: () -> String): String = ifEmpty(defaultValue)

fun String?.orDefault(defaultValue: () -> String): String = ifEmpty(defaultValue)

/**
 * 设置主题类型；传入activity时沿用其intent中的主题类型
 */
fun Intent.putThemeType(themeType: Int = 0, activity: Activity? = null): Intent {
    // A passed activity takes priority and the themeType argument is ignored. If that activity's
    // intent is null or lacks the extra, the value written is 0.
    if (activity != null) {
        putExtra("theme_type", activity.intent?.getIntExtra("theme_type", 0) ?: 0)
    } else {
        putExtra("theme_type", themeType)
    }
    return this
}

typealias CallTypeHelper = ViewAnimUtils

/** The toast with an icon, as the summary work managers call it. */
object ToastUtil {
    fun showToast(resId: Int, iconRes: Int) = ViewAnimUtils.showMessageByIdWithDuration(resId, iconRes)

    fun show(resId: Int, iconRes: Int) = showToast(resId, iconRes)
}

/**
 * Shows short toast messages on the main thread.
 */
object ViewAnimUtils {
    fun animateScaleDown(view: View): ViewPropertyAnimator = view.animateScaleDown()

    fun animateScaleUp(view: View): ViewPropertyAnimator = view.animateScaleUp()

    fun showMessageById(resId: Int){
        ThreadUtils.postToMainDelayed {
            displayById(resId)
        }
    }

    fun showMessageByIdWithDuration(resId: Int,duration:Int){
        ThreadUtils.postToMainDelayed {
            displayIdWithDuration(resId,duration)
        }
    }

    fun showMessageWithDuration(resId: String,duration:Int){
        ThreadUtils.postToMainDelayed {
            displayTextWithDuration(resId,duration)
        }
    }

    /**
     * Each call creates a new SystemToast, with the id turned into text first.
     */
    fun displayIdWithDuration(resId: Int,duration: Int){
        SystemToast().showToastWithType(ResourceUtils.getString(resId),duration)
    }

    fun displayTextWithDuration(resId: String,duration: Int){
        SystemToast().showToastWithType(resId,duration)
    }

    fun displayById(resId: Int){
        SystemToast().showToast(ResourceUtils.getString(resId))
    }
}
