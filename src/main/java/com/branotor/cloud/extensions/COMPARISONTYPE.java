/*
 * Four comparison kinds, EXACT, CONTAINS, STARTS_WITH and ENDS_WITH, with no fields or methods.
 */
package com.branotor.cloud.extensions;

public enum COMPARISONTYPE {
    EXACT,
    CONTAINS,
    STARTS_WITH,
    ENDS_WITH
}
