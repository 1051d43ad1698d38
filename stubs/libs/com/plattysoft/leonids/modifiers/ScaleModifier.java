package com.plattysoft.leonids.modifiers;

/** Stand-in for the particle library: scales particles between two sizes over a time span. */
public class ScaleModifier implements ParticleModifier {

    /**
     * Arguments are dropped, unlike Leonids, which scales particles.
     */
    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
    }
}
