/*
 * Three flash settings for a camera view: automatic, off and on.
 */
package com.velrevio.mxt_ecomm_shared_android.camera;

public enum CameraView$FlashMode {
    AUTO,OFF,ON
}
