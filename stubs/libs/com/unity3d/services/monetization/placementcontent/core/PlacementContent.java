package com.unity3d.services.monetization.placementcontent.core;

/** Stand-in for Unity Monetization: what a placement holds. */
public abstract class PlacementContent {

    public abstract String getType();
}
