/*
 * Jackson-bound server response with an integer Status and a Message string. getStatus maps the
 * integer onto the nested Status enum.
 */
package com.velrevio.mxt_ecomm_shared_android.models.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Response {

    public enum Status {
        Success(0),
        Failure(1),
        InvalidSession(2);

        private final int value;

        Status(int val) {
            this.value = val;
        }

        final public int getValue() {
            return value;
        }
    }


    @JsonProperty("Status")
    private int statusInt;

    @JsonProperty("Message")
    private String message;

    final public String getMessage() {
        return message;
    }

    /**
     * Searches the values in a loop. A code with no match, such as 7, falls back to Failure. A
     * JSON object with no Status field leaves statusInt at 0, which reads as Success.
     */
    final public Status getStatus() {
        Status localResult = null;
        for (Status var: Status.values()) {
            if (var.getValue() == statusInt) {
                localResult = var;
                break;
            }
        }
        if (localResult == null) {
            localResult = Status.Failure;
        }
        return localResult;
    }

    final public void setMessage(String str) {
        this.message = str;
    }
}
