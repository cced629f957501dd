/*
 * Three states for an app: installed, disabled or missing.
 */
package com.velrevio.mxt_ecomm_shared_android.utils;

public enum ShareHelper$AppStatus {
    Installed, Disabled, Missing
}
