// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

import android.content.Context;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The AR session. While resumed, each update gives a tracking frame of a camera at the origin pitched 30 degrees down;
 * the floor, a 5 m square horizontal plane 1.2 m below it, is found with the first tracking frame.
 */
public class Session {
    static final float CAMERA_PITCH_RADIANS = (float) Math.toRadians(-30);
    static final float FLOOR_HEIGHT = -1.2f;

    private final Pose cameraPose;
    private final Plane floor = new Plane(new Pose(new float[] {0, FLOOR_HEIGHT, -1}, new float[] {0, 0, 0, 1}), 5f, 5f,
            Plane.Type.HORIZONTAL_UPWARD_FACING);
    private final List<Plane> planes = new ArrayList<>();
    private boolean resumed;
    private boolean closed;
    private Config config;
    private long frames;
    private int textureName;
    private int displayRotation;
    private int viewWidth;
    private int viewHeight;
    private boolean displayGeometryChanged;

    public Session(Context context) {
        float h = CAMERA_PITCH_RADIANS / 2;
        cameraPose = new Pose(new float[3], new float[] {(float) Math.sin(h), 0, 0, (float) Math.cos(h)});
    }

    public void resume() throws CameraNotAvailableException {
        if (closed) throw new IllegalStateException("session closed");
        resumed = true;
    }

    public void pause() { resumed = false; }

    public void close() {
        resumed = false;
        closed = true;
    }

    public void configure(Config config) { this.config = config; }

    public void setCameraTextureName(int textureName) { this.textureName = textureName; }

    public void setDisplayGeometry(int rotation, int widthPx, int heightPx) {
        displayRotation = rotation;
        viewWidth = widthPx;
        viewHeight = heightPx;
        displayGeometryChanged = true;
    }

    /** The next frame; the camera tracks while the session is resumed. */
    public Frame update() throws CameraNotAvailableException {
        if (closed) throw new IllegalStateException("session closed");
        TrackingState state = resumed ? TrackingState.TRACKING : TrackingState.PAUSED;
        if (state == TrackingState.TRACKING && planes.isEmpty() && config != null
                && config.getPlaneFindingMode() != Config.PlaneFindingMode.DISABLED) {
            planes.add(floor);
        }
        Frame frame = new Frame(new Camera(cameraPose, state, viewWidth, viewHeight), ++frames * 33_333_333L,
                displayGeometryChanged, displayRotation, floor);
        displayGeometryChanged = false;
        return frame;
    }

    /** The tracked planes (an ArrayList); other trackable types have none. */
    @SuppressWarnings("unchecked")
    public <T> Collection<T> getAllTrackables(Class<T> type) {
        return type == Plane.class ? (Collection<T>) new ArrayList<>(planes) : new ArrayList<>();
    }
}
