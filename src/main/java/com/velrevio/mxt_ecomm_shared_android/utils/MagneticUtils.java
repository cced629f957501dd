/*
 * Small Android helpers: converting dp to pixels, looking up one cookie value from the WebView
 * CookieManager, and mapping integer connection codes to a ConnectionType enum.
 */
package com.velrevio.mxt_ecomm_shared_android.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.CookieManager;

public class MagneticUtils {
    public static float dpToPx(Context context, float dp){
        // Scales by the display density; for example, 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the value of the first cookie pair whose name equals cookieKey; a key like id does
     * not match userid.
     */
    public static String getCookieValue(String url, String cookieKey){
        if(cookieKey == null || url == null) return null;

        String cookie = CookieManager.getInstance().getCookie(url);

        // The contains test only rejects strings quickly; the exact name match happens per pair
        // below.
        if(cookie == null || !cookie.contains(cookieKey)){
            return null;
        }
        String[] tokens;

        Log.d("MGT-URL", "getCookie: " + cookieKey);

        tokens = cookie.split(";");

        for (String str : tokens) {
            if(!str.contains(cookieKey)) continue;

            String[] t = str.split("=");
            // String.split drops trailing empty strings, so "flag" and "id=" both give length 1
            // and are skipped. A name that only contains the key, such as "userid", fails the
            // trimmed equality test.
            if(t.length <= 1 || !t[0].trim().equals(cookieKey)) continue;
            // Cuts after the first "=" of the untrimmed pair, so " id=a=b" yields "a=b" and later
            // "=" signs stay in the value.
            return str.substring(t[0].concat("=").length());
        }
        return null;
    }

    public enum ConnectionType {
        WIFI(0, "Wifi"), CELLULAR(1, "Cellular"), ETHERNET(2, "Ethernet"), BLUETOOTH(3, "Bluetooth"), VPN(4, "VPN"), NONE(-1, "None");

        private int code = -1;
        private String name = "";

        ConnectionType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * A code with no match, such as 9, returns NONE, as does -1 itself.
         */
        public static ConnectionType getConnectionType(int code) {
            for (ConnectionType item : ConnectionType.values()) {
                if (item.getCode() == code) {
                    return item;
                }
            }
            return NONE;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

}
