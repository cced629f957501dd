/*
 * Kinds of events that Jackson writes as their integer code rather than their name; for example,
 * Read is sent as 2.
 */
package com.velrevio.mxt_ecomm_shared_android.models.request;

import com.fasterxml.jackson.annotation.JsonValue;

public enum EventType {
    Sent(0),
    Delivered(1),
    Read(2),
    View(3),
    Click(4);

    private final int value;

    EventType(int val) {
        this.value = val;
    }

    @JsonValue
    final public int getValue() {
        return value;
    }
}
