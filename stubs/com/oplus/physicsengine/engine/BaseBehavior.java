/*
 * Stand-in for the phone maker's physics animation engine (com.oplus.physicsengine.engine.BaseBehavior):
 * a way of moving a UIItem, stepped frame by frame by a PhysicalAnimator. Its spring is given by a
 * frequency (Hz) and a damping ratio; its transform is the item's current position.
 */
package com.oplus.physicsengine.engine;

import android.graphics.PointF;

public abstract class BaseBehavior {
    /** Largest time step of one integration step, in seconds (the spring stays stable below it). */
    private static final float MAX_STEP = 0.002f;

    protected UIItem item = new UIItem();
    protected float frequency = 4f;
    protected float dampingRatio = 1f;
    PhysicalAnimator animator;
    private boolean running;

    /** The item's current position. */
    public PointF getTransform() {
        return item.position;
    }

    public BaseBehavior setSpringProperty(float frequency, float dampingRatio) {
        this.frequency = frequency;
        this.dampingRatio = dampingRatio;
        return this;
    }

    /** Moves [uiItem] from now on. */
    public BaseBehavior applyTo(UIItem uiItem) {
        if (uiItem != null) {
            item = uiItem;
        }
        return this;
    }

    /** The item's size, for keeping it inside bounds. */
    public void applySizeChanged(int width, int height) {
        item.setSize(width, height);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (!running) {
            running = true;
            onStart();
            if (animator != null) {
                animator.onBehaviorStarted(this);
            }
        }
    }

    public void stop() {
        if (running) {
            running = false;
            if (animator != null) {
                animator.onBehaviorStopped(this, true);
            }
        }
    }

    /** Called when the motion starts. */
    protected void onStart() {
    }

    /** Advances the motion by [dt] seconds; false once it has come to rest. */
    boolean advance(float dt) {
        boolean moving = true;
        while (dt > 0f && moving) {
            float step = Math.min(dt, MAX_STEP);
            moving = step(step);
            dt -= step;
        }
        return moving;
    }

    /** Ends the motion because it came to rest. */
    void settle() {
        if (running) {
            running = false;
            if (animator != null) {
                animator.onBehaviorStopped(this, false);
            }
        }
    }

    /** One integration step of [dt] seconds; false once at rest. */
    protected abstract boolean step(float dt);

    /** One spring step of [value] towards [target] with [velocity] (index 0 of the arrays); returns the new value. */
    protected float springStep(float value, float target, float[] velocity, float dt) {
        double omega = 2 * Math.PI * frequency;
        float acceleration = (float) (-omega * omega * (value - target) - 2 * dampingRatio * omega * velocity[0]);
        velocity[0] += acceleration * dt;
        return value + velocity[0] * dt;
    }
}
