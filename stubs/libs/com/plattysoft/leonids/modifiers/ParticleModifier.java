package com.plattysoft.leonids.modifiers;

/** Stand-in for the particle library: a change applied to particles over their life. */
public interface ParticleModifier {
}
