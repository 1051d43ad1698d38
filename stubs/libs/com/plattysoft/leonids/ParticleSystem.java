package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

import com.plattysoft.leonids.modifiers.ParticleModifier;

/**
 * Stand-in for the particle library: it draws nothing. It keeps what it is given: the number of
 * particles, the emit point and the angle range that aims them.
 */
public class ParticleSystem {

    public final int maxParticles;
    public int emitX, emitY;
    public int minAngle, maxAngle;

    /**
     * This stub ignores the drawable and the time to live.
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.maxParticles = maxParticles;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        return this;
    }

    /**
     * This stub only records the point and ignores the rate, where Leonids would start emitting
     * particles here at that rate.
     */
    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        updateEmitPoint(emitterX, emitterY);
    }

    public void updateEmitPoint(int emitterX, int emitterY) {
        emitX = emitterX;
        emitY = emitterY;
    }

    public void oneShot(View emitter, int numParticles) {
    }
}
