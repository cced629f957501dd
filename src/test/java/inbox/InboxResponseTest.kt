/*
 * Checks that an inbox response deserializes with a default ObjectMapper. Unknown fields are
 * ignored, Status 1 maps to a failure status, the message fields map from their capitalized keys,
 * and dates given in seconds become milliseconds.
 */
package inbox

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import com.velrevio.mxt_ecomm_shared_android.models.response.Response

class InboxResponseTest {
    @Test
    fun readsMessagesWithDatesInSecondsAndSkipsUnknownFields() {
        val json = """{"Status":1,"Extra":1,"InboxMessages":[{"BatchId":7,"Subject":"Sale","Body":"Now",
            "CreatedDate":90,"ExpirationDate":120,"Unknown":"x"}]}"""
        // The mapper has no extra configuration, so skipping "Extra" and "Unknown" depends on the
        // response classes themselves.
        val response = ObjectMapper().readValue(json, InboxResponse::class.java)

        val message = response.messages.single()
        assertEquals(Response.Status.Failure, response.status)
        assertEquals(7L, message.batchId)
        assertEquals("Sale", message.subject)
        // The dates arrive in seconds and are multiplied by 1000: 90 becomes 90_000 ms and 120
        // becomes 120_000 ms.
        assertEquals(90_000L, message.createDate.time)
        assertEquals(120_000L, message.getExpirationDate().time)
        // An empty object yields an empty message list rather than null.
        assertEquals(0, ObjectMapper().readValue("{}", InboxResponse::class.java).messages.size)
    }
}
