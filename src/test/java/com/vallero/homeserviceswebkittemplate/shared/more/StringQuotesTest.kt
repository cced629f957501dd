/*
 * Checks that stripQuotes removes only the outer pair of quotes and leaves an unquoted value as it
 * is.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import org.junit.Assert.assertEquals
import org.junit.Test

class StringQuotesTest {
    @Test
    fun stripsOnlyTheQuotesAroundAJavascriptResult() {
        assertEquals("a \"b\" c", "\"a \"b\" c\"".stripQuotes())
        assertEquals("null", "null".stripQuotes())
    }
}
