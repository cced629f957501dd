// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

import java.nio.FloatBuffer;

/** One camera frame of the session. */
public class Frame {
    private final Camera camera;
    private final long timestamp;
    private final boolean displayGeometryChanged;
    private final int displayRotation;
    private final Plane floor;

    Frame(Camera camera, long timestamp, boolean displayGeometryChanged, int displayRotation, Plane floor) {
        this.camera = camera;
        this.timestamp = timestamp;
        this.displayGeometryChanged = displayGeometryChanged;
        this.displayRotation = displayRotation;
        this.floor = floor;
    }

    public Camera getCamera() { return camera; }
    public long getTimestamp() { return timestamp; }
    public boolean hasDisplayGeometryChanged() { return displayGeometryChanged; }

    /**
     * Maps view NDC (x, y) pairs to camera-image texture coordinates. The landscape image is shown rotated by the
     * display rotation (0 = portrait, 1 = 90 degrees, 2 = 180, 3 = 270); other conversions copy the input.
     */
    public void transformCoordinates2d(Coordinates2d inputType, FloatBuffer input, Coordinates2d outputType, FloatBuffer output) {
        int n = input.remaining() / 2;
        for (int i = 0; i < n; i++) {
            float x = input.get(input.position() + 2 * i), y = input.get(input.position() + 2 * i + 1);
            float u = x, v = y;
            if (inputType == Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES && outputType == Coordinates2d.TEXTURE_NORMALIZED) {
                float px = (x + 1) / 2, py = (1 - y) / 2;
                switch (displayRotation) {
                    case 1: u = px; v = py; break;
                    case 2: u = 1 - py; v = px; break;
                    case 3: u = 1 - px; v = 1 - py; break;
                    default: u = py; v = 1 - px; break;
                }
            }
            output.put(output.position() + 2 * i, u);
            output.put(output.position() + 2 * i + 1, v);
        }
    }

    /** Four feature points at the corners of a half-metre square on the floor below the camera. */
    public PointCloud acquirePointCloud() {
        float[] points = new float[16];
        float[][] corners = {{-0.25f, -0.25f}, {0.25f, -0.25f}, {0.25f, 0.25f}, {-0.25f, 0.25f}};
        for (int i = 0; i < 4; i++) {
            float[] p = floor.getCenterPose().transformPoint(new float[] {corners[i][0], 0, corners[i][1]});
            System.arraycopy(p, 0, points, 4 * i, 3);
            points[4 * i + 3] = 1f;
        }
        return new PointCloud(points, timestamp);
    }
}
