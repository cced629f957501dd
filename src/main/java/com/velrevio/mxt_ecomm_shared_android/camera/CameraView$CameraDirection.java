package com.velrevio.mxt_ecomm_shared_android.camera;

import android.os.Build;

public enum CameraView$CameraDirection {
    BACK(0),FRONT(1);

    /**
     * The lens facing value as numbered by the camera API available on this SDK level.
     */
    protected int id;

    /**
     * On SDK 21 and up the numbering is swapped: BACK gets 1 and FRONT gets 0, matching the
     * camera2 LENS_FACING constants instead of the older camera ones.
     */
    CameraView$CameraDirection(int i) {
        switch (i) {
            case 0: {
                if (Build.VERSION.SDK_INT >= 21) {
                    id = 1;
                } else {
                    id = 0;
                }
                break;
            }
            case 1: {
                if (Build.VERSION.SDK_INT >= 21) {
                    id = 0;
                } else {
                    id = 1;
                }
                break;
            }
        }
    }
}
