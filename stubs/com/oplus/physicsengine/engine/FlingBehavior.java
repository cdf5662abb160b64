/*
 * Stand-in for the phone maker's physics animation engine (com.oplus.physicsengine.engine.FlingBehavior):
 * after a drag the item glides on with its release velocity, slowed by linear damping, and a
 * spring pulls it back inside its constraint rectangle (the item's top-left stays where the whole
 * item fits in the rectangle).
 */
package com.oplus.physicsengine.engine;

import android.graphics.RectF;

public class FlingBehavior extends BaseBehavior {
    private static final float REST_DISTANCE = 0.5f;
    private static final float REST_SPEED = 10f;

    private final int type;
    private final RectF constraint = new RectF();
    private float linearDamping = 2f;
    private final float[] velocityX = new float[1];
    private final float[] velocityY = new float[1];

    /** [type] is the engine's fling kind; [constraintRect] the area the item must end up inside. */
    public FlingBehavior(int type, RectF constraintRect) {
        this.type = type;
        setConstraintRect(constraintRect);
    }

    public int getType() {
        return type;
    }

    public void setConstraintRect(RectF rect) {
        if (rect != null) {
            constraint.set(rect);
        }
    }

    /** How fast the glide slows: the velocity falls by e every 1 / damping seconds. */
    public FlingBehavior setLinearDamping(float damping) {
        linearDamping = damping;
        return this;
    }

    @Override
    public FlingBehavior setSpringProperty(float frequency, float dampingRatio) {
        super.setSpringProperty(frequency, dampingRatio);
        return this;
    }

    @Override
    public FlingBehavior applyTo(UIItem uiItem) {
        super.applyTo(uiItem);
        return this;
    }

    @Override
    protected void onStart() {
        velocityX[0] = item.velocity.x;
        velocityY[0] = item.velocity.y;
    }

    private static float clamp(float value, float min, float max) {
        return max < min ? min : Math.max(min, Math.min(value, max));
    }

    @Override
    protected boolean step(float dt) {
        float minX = constraint.left;
        float maxX = constraint.right - item.width;
        float minY = constraint.top;
        float maxY = constraint.bottom - item.height;
        item.position.x = axisStep(item.position.x, velocityX, clamp(item.position.x, minX, maxX), dt);
        item.position.y = axisStep(item.position.y, velocityY, clamp(item.position.y, minY, maxY), dt);
        item.velocity.set(velocityX[0], velocityY[0]);
        boolean insideX = Math.abs(item.position.x - clamp(item.position.x, minX, maxX)) < REST_DISTANCE;
        boolean insideY = Math.abs(item.position.y - clamp(item.position.y, minY, maxY)) < REST_DISTANCE;
        boolean atRest = insideX && insideY
                && Math.abs(velocityX[0]) < REST_SPEED && Math.abs(velocityY[0]) < REST_SPEED;
        if (atRest) {
            item.position.set(clamp(item.position.x, minX, maxX), clamp(item.position.y, minY, maxY));
            item.velocity.set(0f, 0f);
        }
        return !atRest;
    }

    /** Inside the bounds the axis glides and slows; outside them a spring pulls it back to [bound]. */
    private float axisStep(float value, float[] velocity, float bound, float dt) {
        if (Math.abs(value - bound) < 1e-3f) {
            velocity[0] *= (float) Math.exp(-linearDamping * dt);
            return value + velocity[0] * dt;
        }
        return springStep(value, bound, velocity, dt);
    }
}
