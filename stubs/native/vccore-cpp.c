/*
 * Stand-in for the native library "vccore-cpp" that MXT3DCloudFragment loads (System.loadLibrary). The real
 * library is not available; nothing in the app calls a native method of it (the readers are written in Java),
 * so an empty shared library, built with the machine's gcc at build time, lets the load succeed.
 */
void vccore_cpp_stand_in(void) {}
