/*
 * An empty final class that declares no members.
 */
package com.velrevio.mxt_ecomm_shared_android.network;

public final class NetworkConstants {
}
