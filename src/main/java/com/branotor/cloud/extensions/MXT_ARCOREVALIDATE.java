/*
 * Three states, UNKNOWN, ERRORVALIDATING and VALIDATED, with no fields or methods.
 */
package com.branotor.cloud.extensions;

public enum MXT_ARCOREVALIDATE {
    UNKNOWN,
    ERRORVALIDATING,
    VALIDATED
}
