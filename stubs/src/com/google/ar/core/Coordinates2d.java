// Stand-in for ARCore (com.google.ar:core is served, but its classes are a JNI layer over Android-only native code
// and the AR service, so they cannot run on a JVM). Part of a small AR device: a session whose frames track a camera
// held 1.2 m above a horizontal floor plane, with real pose math.
package com.google.ar.core;

public enum Coordinates2d { OPENGL_NORMALIZED_DEVICE_COORDINATES, TEXTURE_NORMALIZED }
