// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

/** The camera image's focal length and size, in pixels. */
public class CameraIntrinsics {
    private final float focalLength;
    private final int width;
    private final int height;

    CameraIntrinsics(float focalLength, int width, int height) {
        this.focalLength = focalLength;
        this.width = width;
        this.height = height;
    }

    public float[] getFocalLength() { return new float[] {focalLength, focalLength}; }
    public float[] getPrincipalPoint() { return new float[] {width / 2f, height / 2f}; }
    public int[] getImageDimensions() { return new int[] {width, height}; }
}
