/*
 * Stand-in for the phone maker's physics animation engine (com.oplus.physicsengine.engine.PhysicalAnimator):
 * steps its running behaviours once per display frame (Choreographer) and tells the listeners
 * registered for each behaviour of its start, frames and end.
 */
package com.oplus.physicsengine.engine;

import android.content.Context;
import android.util.Log;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;

public class PhysicalAnimator {
    private static final String TAG = "PhysicalAnimator";
    /** The longest frame gap a step may cover, in seconds (a stalled frame does not jump the item). */
    private static final float MAX_FRAME = 0.05f;

    private static final class Registration<L> {
        final L listener;
        final List<BaseBehavior> behaviors;

        Registration(L listener, BaseBehavior[] behaviors) {
            this.listener = listener;
            this.behaviors = new ArrayList<>();
            if (behaviors != null) {
                for (BaseBehavior behavior : behaviors) {
                    if (behavior != null) {
                        this.behaviors.add(behavior);
                    }
                }
            }
        }

        boolean covers(BaseBehavior behavior) {
            return behaviors.isEmpty() || behaviors.contains(behavior);
        }
    }

    private final List<BaseBehavior> behaviors = new ArrayList<>();
    private final List<BaseBehavior> running = new ArrayList<>();
    private final List<Registration<AnimationListener>> animationListeners = new ArrayList<>();
    private final List<Registration<AnimationUpdateListener>> updateListeners = new ArrayList<>();
    private final Choreographer.FrameCallback frameCallback = this::doFrame;
    private long lastFrameNanos;
    private boolean frameScheduled;
    private boolean debugMode;

    protected PhysicalAnimator(Context context) {
    }

    public static PhysicalAnimator create(Context context) {
        return new PhysicalAnimator(context);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addBehavior(BaseBehavior behavior) {
        if (behavior != null && !behaviors.contains(behavior)) {
            behaviors.add(behavior);
            behavior.animator = this;
        }
    }

    /** [listener] hears of [targets] (all behaviours when none are named). */
    public void addAnimationListener(AnimationListener listener, BaseBehavior... targets) {
        if (listener != null) {
            animationListeners.add(new Registration<>(listener, targets));
        }
    }

    public void addAnimationUpdateListener(AnimationUpdateListener listener, BaseBehavior... targets) {
        if (listener != null) {
            updateListeners.add(new Registration<>(listener, targets));
        }
    }

    /** Stops every behaviour and forgets behaviours and listeners. */
    public void release() {
        for (BaseBehavior behavior : new ArrayList<>(running)) {
            behavior.stop();
        }
        for (BaseBehavior behavior : behaviors) {
            behavior.animator = null;
        }
        behaviors.clear();
        running.clear();
        animationListeners.clear();
        updateListeners.clear();
        if (frameScheduled) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
            frameScheduled = false;
        }
    }

    void onBehaviorStarted(BaseBehavior behavior) {
        if (!running.contains(behavior)) {
            running.add(behavior);
        }
        for (Registration<AnimationListener> registration : new ArrayList<>(animationListeners)) {
            if (registration.covers(behavior)) {
                registration.listener.onAnimationStart(behavior);
            }
        }
        if (!frameScheduled) {
            lastFrameNanos = 0L;
            frameScheduled = true;
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }

    void onBehaviorStopped(BaseBehavior behavior, boolean cancelled) {
        running.remove(behavior);
        for (Registration<AnimationListener> registration : new ArrayList<>(animationListeners)) {
            if (registration.covers(behavior)) {
                if (cancelled) {
                    registration.listener.onAnimationCancel(behavior);
                } else {
                    registration.listener.onAnimationEnd(behavior);
                }
            }
        }
    }

    private void doFrame(long frameTimeNanos) {
        frameScheduled = false;
        // a frame with no time passed (the first one, or a clock that did not move) counts as one 60 Hz frame
        float dt = frameTimeNanos > lastFrameNanos && lastFrameNanos != 0L
                ? Math.min((frameTimeNanos - lastFrameNanos) / 1e9f, MAX_FRAME) : 1f / 60f;
        lastFrameNanos = frameTimeNanos;
        for (BaseBehavior behavior : new ArrayList<>(running)) {
            boolean moving = behavior.advance(dt);
            for (Registration<AnimationUpdateListener> registration : new ArrayList<>(updateListeners)) {
                if (registration.covers(behavior)) {
                    registration.listener.onAnimationUpdate(behavior);
                }
            }
            if (debugMode) {
                Log.d(TAG, behavior.getClass().getSimpleName() + " at " + behavior.getTransform());
            }
            if (!moving) {
                behavior.settle();
            }
        }
        if (!running.isEmpty()) {
            frameScheduled = true;
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }
}
