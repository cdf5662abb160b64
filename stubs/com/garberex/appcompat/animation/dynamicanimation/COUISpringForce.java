/*
 * Stand-in for the COUI UI library's spring force
 * (com.garberex.appcompat.animation.dynamicanimation.COUISpringForce). It describes the spring by
 * the library's bounce and response (the period in seconds) as well as by AndroidX's damping ratio
 * and stiffness, and hands the resulting spring to AndroidX's SpringForce.
 */
package com.garberex.appcompat.animation.dynamicanimation;

import androidx.dynamicanimation.animation.SpringForce;

public class COUISpringForce {
    final SpringForce force = new SpringForce();
    private float bounce = 0f;
    private float response = 0.5f;

    public COUISpringForce() {
        applyBounceAndResponse();
    }

    /** How much the spring overshoots: 0 none, towards 1 more (damping ratio = 1 - bounce). */
    public COUISpringForce setBounce(float bounce) {
        this.bounce = bounce;
        applyBounceAndResponse();
        return this;
    }

    /** The spring's period in seconds (stiffness = (2 pi / response) squared). */
    public COUISpringForce setResponse(float response) {
        if (response > 0f) {
            this.response = response;
            applyBounceAndResponse();
        }
        return this;
    }

    public COUISpringForce setDampingRatio(float dampingRatio) {
        force.setDampingRatio(dampingRatio);
        return this;
    }

    public COUISpringForce setStiffness(float stiffness) {
        force.setStiffness(stiffness);
        return this;
    }

    public COUISpringForce setFinalPosition(float finalPosition) {
        force.setFinalPosition(finalPosition);
        return this;
    }

    public float getFinalPosition() {
        return force.getFinalPosition();
    }

    private void applyBounceAndResponse() {
        double omega = 2 * Math.PI / response;
        force.setStiffness((float) (omega * omega));
        force.setDampingRatio(Math.max(0.01f, 1f - bounce));
    }
}
