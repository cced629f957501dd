// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

import java.nio.FloatBuffer;

/** Feature points of one frame: (x, y, z, confidence) per point, in world space. */
public class PointCloud implements AutoCloseable {
    private final FloatBuffer points;
    private final long timestamp;

    PointCloud(float[] points, long timestamp) {
        this.points = FloatBuffer.wrap(points);
        this.timestamp = timestamp;
    }

    public FloatBuffer getPoints() { return points; }
    public long getTimestamp() { return timestamp; }

    @Override public void close() { }
}
