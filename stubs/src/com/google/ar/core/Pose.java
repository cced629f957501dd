// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

/** A rigid transform: a translation and a unit rotation quaternion (x, y, z, w). */
public class Pose {
    private final float[] t;
    private final float[] q;

    public Pose(float[] translation, float[] rotation) {
        t = new float[] {translation[0], translation[1], translation[2]};
        q = new float[] {rotation[0], rotation[1], rotation[2], rotation[3]};
    }

    public float tx() { return t[0]; }
    public float ty() { return t[1]; }
    public float tz() { return t[2]; }
    public float qx() { return q[0]; }
    public float qy() { return q[1]; }
    public float qz() { return q[2]; }
    public float qw() { return q[3]; }

    public float[] getTranslation() { return t.clone(); }

    public void getRotationQuaternion(float[] dest, int offset) { System.arraycopy(q, 0, dest, offset, 4); }

    /** v rotated by this pose's rotation. */
    public float[] rotateVector(float[] v) {
        float x = q[0], y = q[1], z = q[2], w = q[3];
        float ux = y * v[2] - z * v[1], uy = z * v[0] - x * v[2], uz = x * v[1] - y * v[0];
        float uux = y * uz - z * uy, uuy = z * ux - x * uz, uuz = x * uy - y * ux;
        return new float[] {v[0] + 2 * (w * ux + uux), v[1] + 2 * (w * uy + uuy), v[2] + 2 * (w * uz + uuz)};
    }

    /** The point p (in this pose's frame) in world space. */
    public float[] transformPoint(float[] p) {
        float[] r = rotateVector(p);
        return new float[] {r[0] + t[0], r[1] + t[1], r[2] + t[2]};
    }

    public float[] getXAxis() { return rotateVector(new float[] {1, 0, 0}); }
    public float[] getYAxis() { return rotateVector(new float[] {0, 1, 0}); }
    public float[] getZAxis() { return rotateVector(new float[] {0, 0, 1}); }

    public Pose inverse() {
        Pose r = new Pose(new float[3], new float[] {-q[0], -q[1], -q[2], q[3]});
        float[] nt = r.rotateVector(t);
        return new Pose(new float[] {-nt[0], -nt[1], -nt[2]}, r.q);
    }

    /** The 4x4 column-major matrix of this pose, written at dest[offset..offset+15]. */
    public void toMatrix(float[] dest, int offset) {
        float[] xa = getXAxis(), ya = getYAxis(), za = getZAxis();
        float[] m = {xa[0], xa[1], xa[2], 0, ya[0], ya[1], ya[2], 0, za[0], za[1], za[2], 0, t[0], t[1], t[2], 1};
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
