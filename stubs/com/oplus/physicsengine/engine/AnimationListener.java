/*
 * Stand-in for the phone maker's physics animation engine (com.oplus.physicsengine.engine.AnimationListener):
 * told when a behaviour's motion starts, ends or is cancelled.
 */
package com.oplus.physicsengine.engine;

public interface AnimationListener {
    default void onAnimationStart(BaseBehavior behavior) {
    }

    default void onAnimationEnd(BaseBehavior behavior) {
    }

    default void onAnimationCancel(BaseBehavior behavior) {
    }
}
