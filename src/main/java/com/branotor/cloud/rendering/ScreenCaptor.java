/*
 * Declares two hooks for a screen capture: one takes no arguments and the other receives the
 * captured Bitmap.
 */
package com.branotor.cloud.rendering;

import android.graphics.Bitmap;

public interface ScreenCaptor
{
    void postCapture(Bitmap bitmap);

    void preCapture();
}
