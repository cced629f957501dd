package com.velrevio.mxt_ecomm_shared_android.network;

/**
 * The HTTP methods a RestClient request can use.
 */
public enum RestMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    PATCH("PATCH"),
    DELETE("DELETE");

    private final String name;

    RestMethod(String name) {
        this.name = name;
    }

    /**
     * The method as HttpURLConnection.setRequestMethod takes it.
     */
    final public String getName() {
        return name;
    }
}
