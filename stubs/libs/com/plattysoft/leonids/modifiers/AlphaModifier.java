package com.plattysoft.leonids.modifiers;

/** Stand-in for the particle library: fades particles between two alphas over a time span. */
public class AlphaModifier implements ParticleModifier {

    /**
     * Arguments are dropped, unlike Leonids, which fades particles.
     */
    public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
    }
}
