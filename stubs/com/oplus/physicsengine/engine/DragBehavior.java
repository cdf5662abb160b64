/*
 * Stand-in for the phone maker's physics animation engine (com.oplus.physicsengine.engine.DragBehavior):
 * the item follows the finger on a spring while it is dragged (resting whenever it has caught up);
 * on release it keeps the finger's velocity for whatever moves it next.
 */
package com.oplus.physicsengine.engine;

public class DragBehavior extends BaseBehavior {
    private static final float REST_DISTANCE = 0.5f;
    private static final float REST_SPEED = 5f;

    private Runnable startAction;
    private Runnable stopAction;
    private boolean dragging;
    private float touchStartX;
    private float touchStartY;
    private float itemStartX;
    private float itemStartY;
    private float targetX;
    private float targetY;
    private final float[] velocityX = new float[1];
    private final float[] velocityY = new float[1];

    /** Runs when a drag begins. */
    public DragBehavior withStartAction(Runnable action) {
        startAction = action;
        return this;
    }

    /** Runs when a drag ends. */
    public DragBehavior withStopAction(Runnable action) {
        stopAction = action;
        return this;
    }

    @Override
    public DragBehavior setSpringProperty(float frequency, float dampingRatio) {
        super.setSpringProperty(frequency, dampingRatio);
        return this;
    }

    @Override
    public DragBehavior applyTo(UIItem uiItem) {
        super.applyTo(uiItem);
        return this;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** The finger went down at (x, y) on an item whose top-left is at (itemX, itemY). */
    public void beginDrag(float x, float y, int itemX, int itemY) {
        dragging = true;
        touchStartX = x;
        touchStartY = y;
        itemStartX = itemX;
        itemStartY = itemY;
        item.position.set(itemX, itemY);
        targetX = itemX;
        targetY = itemY;
        velocityX[0] = 0f;
        velocityY[0] = 0f;
        if (startAction != null) {
            startAction.run();
        }
        start();
    }

    /** The finger moved to (x, y) (the same coordinates as beginDrag's). */
    public void onDragging(float x, float y) {
        if (!dragging) {
            return;
        }
        targetX = itemStartX + (x - touchStartX);
        targetY = itemStartY + (y - touchStartY);
        if (!isRunning()) {
            start();
        }
    }

    /** The finger lifted, moving at (xVelocity, yVelocity) pixels per second. */
    public void endDrag(float xVelocity, float yVelocity) {
        if (!dragging) {
            return;
        }
        dragging = false;
        item.position.set(targetX, targetY);
        item.velocity.set(xVelocity, yVelocity);
        stop();
        if (stopAction != null) {
            stopAction.run();
        }
    }

    @Override
    protected boolean step(float dt) {
        item.position.x = springStep(item.position.x, targetX, velocityX, dt);
        item.position.y = springStep(item.position.y, targetY, velocityY, dt);
        boolean atRest = Math.abs(item.position.x - targetX) < REST_DISTANCE
                && Math.abs(item.position.y - targetY) < REST_DISTANCE
                && Math.abs(velocityX[0]) < REST_SPEED && Math.abs(velocityY[0]) < REST_SPEED;
        if (atRest) {
            item.position.set(targetX, targetY);
        }
        // caught up with the finger: rest until it moves again
        return !atRest;
    }
}
