// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

import java.nio.FloatBuffer;

/** A detected rectangular plane, centred on its centre pose; its local y axis is the normal. */
public class Plane {
    public enum Type { HORIZONTAL_UPWARD_FACING, HORIZONTAL_DOWNWARD_FACING, VERTICAL }

    private final Pose centerPose;
    private final float extentX;
    private final float extentZ;
    private final Type type;

    Plane(Pose centerPose, float extentX, float extentZ, Type type) {
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
        this.type = type;
    }

    public Pose getCenterPose() { return centerPose; }
    public float getExtentX() { return extentX; }
    public float getExtentZ() { return extentZ; }
    public Type getType() { return type; }
    public TrackingState getTrackingState() { return TrackingState.TRACKING; }
    public Plane getSubsumedBy() { return null; }

    /** The boundary as (x, z) pairs in the plane's local frame. */
    public FloatBuffer getPolygon() {
        float x = extentX / 2, z = extentZ / 2;
        return FloatBuffer.wrap(new float[] {-x, -z, x, -z, x, z, -x, z});
    }

    /** Whether the pose's position, dropped onto the plane, lies inside its boundary. */
    public boolean isPoseInPolygon(Pose pose) {
        float[] local = centerPose.inverse().transformPoint(pose.getTranslation());
        return Math.abs(local[0]) <= extentX / 2 && Math.abs(local[2]) <= extentZ / 2;
    }
}
