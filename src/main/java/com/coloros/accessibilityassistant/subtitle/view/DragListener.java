package com.coloros.accessibilityassistant.subtitle.view;

import android.view.View;

/**
 * 拖动监听
 */
public interface DragListener {
    /**
     * 拖动开始
     *
     * @param window 控件
     */
    void onDragStart(View window);

    /**
     * 拖动中
     *
     * @param window 控件
     */
    void onDrag(View window);

    /**
     * 拖动结束
     *
     * @param window 控件
     */
    void onDragEnd(View window);
}
