/*
 * Stand-in for the COUI UI library's spring animation
 * (com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation). AndroidX's
 * SpringAnimation is final, so this drives one: the view property moves under the COUISpringForce
 * given to it.
 */
package com.garberex.appcompat.animation.dynamicanimation;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;

public class COUISpringAnimation {
    /** Told when the animation ends: canceled or not, and the value and velocity it ended at. */
    public interface OnAnimationEndListener {
        void onAnimationEnd(COUISpringAnimation animation, boolean canceled, float value, float velocity);
    }

    private final SpringAnimation animation;
    private COUISpringForce spring;

    public <K> COUISpringAnimation(K object, FloatPropertyCompat<K> property) {
        animation = new SpringAnimation(object, property);
    }

    public <K> COUISpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        animation = new SpringAnimation(object, property, finalPosition);
        spring = new COUISpringForce().setFinalPosition(finalPosition);
        animation.setSpring(spring.force);
    }

    public COUISpringForce getSpring() {
        if (spring == null) {
            spring = new COUISpringForce();
            animation.setSpring(spring.force);
        }
        return spring;
    }

    public COUISpringAnimation setSpring(COUISpringForce force) {
        spring = force;
        animation.setSpring(force.force);
        return this;
    }

    public COUISpringAnimation setStartVelocity(float velocity) {
        animation.setStartVelocity(velocity);
        return this;
    }

    public COUISpringAnimation addEndListener(final OnAnimationEndListener listener) {
        animation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation anim, boolean canceled, float value, float velocity) {
                listener.onAnimationEnd(COUISpringAnimation.this, canceled, value, velocity);
            }
        });
        return this;
    }

    public boolean isRunning() {
        return animation.isRunning();
    }

    public void start() {
        animation.start();
    }

    public void cancel() {
        animation.cancel();
    }

    public void animateToFinalPosition(float finalPosition) {
        getSpring();
        animation.animateToFinalPosition(finalPosition);
    }
}
