/*
 * Stand-in for the phone maker's physics animation engine (com.oplus.physicsengine.engine.UIItem):
 * the moving thing: its position (top-left, in pixels), size and velocity (pixels per second).
 */
package com.oplus.physicsengine.engine;

import android.graphics.PointF;

public class UIItem {
    final PointF position = new PointF();
    final PointF velocity = new PointF();
    float width;
    float height;

    public void setStartPosition(int x, int y) {
        position.set(x, y);
        velocity.set(0f, 0f);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PointF getPosition() {
        return position;
    }

    public PointF getVelocity() {
        return velocity;
    }
}
