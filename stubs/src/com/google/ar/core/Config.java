// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

/** Session settings; only the plane finding mode is used. */
public class Config {
    public enum PlaneFindingMode { DISABLED, HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL }

    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;

    public Config(Session session) { }

    public PlaneFindingMode getPlaneFindingMode() { return planeFindingMode; }
    public Config setPlaneFindingMode(PlaneFindingMode mode) { planeFindingMode = mode; return this; }
}
