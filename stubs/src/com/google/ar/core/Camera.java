// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

/** The device camera of one frame: its pose, tracking state and intrinsics. */
public class Camera {
    /** A 640x480 landscape image with a 500 px focal length (about 51 degrees across the short side). */
    static final CameraIntrinsics INTRINSICS = new CameraIntrinsics(500f, 640, 480);

    private final Pose pose;
    private final TrackingState trackingState;
    private final int viewWidth;
    private final int viewHeight;

    Camera(Pose pose, TrackingState trackingState, int viewWidth, int viewHeight) {
        this.pose = pose;
        this.trackingState = trackingState;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public Pose getPose() { return pose; }
    public Pose getDisplayOrientedPose() { return pose; }
    public TrackingState getTrackingState() { return trackingState; }
    public CameraIntrinsics getTextureIntrinsics() { return INTRINSICS; }

    public void getViewMatrix(float[] dest, int offset) { pose.inverse().toMatrix(dest, offset); }

    /**
     * A perspective projection of the whole camera image onto the view: the image's long side spans the view's long
     * side; -1..1 clip depth.
     */
    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        int[] size = INTRINSICS.getImageDimensions();
        float f2 = 2f * INTRINSICS.getFocalLength()[0];
        boolean portrait = viewWidth < viewHeight;
        float sx = f2 / (portrait ? size[1] : size[0]);
        float sy = f2 / (portrait ? size[0] : size[1]);
        float[] m = new float[16];
        m[0] = sx;
        m[5] = sy;
        m[10] = -(far + near) / (far - near);
        m[11] = -1f;
        m[14] = -2f * far * near / (far - near);
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
