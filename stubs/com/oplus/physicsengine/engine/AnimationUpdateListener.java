/*
 * Stand-in for the phone maker's physics animation engine (com.oplus.physicsengine.engine.AnimationUpdateListener):
 * told of each frame of a behaviour's motion; the behaviour's transform holds the item's new position.
 */
package com.oplus.physicsengine.engine;

public interface AnimationUpdateListener {
    void onAnimationUpdate(BaseBehavior behavior);
}
