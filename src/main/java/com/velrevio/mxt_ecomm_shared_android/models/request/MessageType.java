package com.velrevio.mxt_ecomm_shared_android.models.request;

import com.fasterxml.jackson.annotation.JsonValue;

public enum MessageType {
    Push(0);

    private final int value;

    MessageType(int val) {
        this.value = val;
    }

    /**
     * Sent to the services backend as this number.
     */
    @JsonValue
    final public int getValue() {
        return value;
    }
}
