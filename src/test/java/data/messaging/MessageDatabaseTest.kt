/*
 * Tests the inbox message store with an in-process database. Messages are built with creation and
 * expiration dates relative to now. Saving a batch id that already exists keeps the first copy,
 * visible messages come newest first, and expired ones are excluded. Constructing a new database
 * instance removes expired rows, and updates change read state and hide messages.
 */
package data.messaging

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.vallero.homeserviceswebkittemplate.shared.models.Inbox.InboxMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One day in milliseconds, 86_400_000, as a Long so the Int day counts multiplied by it below
     * give Long results.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * A negative expiresInDays puts expiration in the past: (3, "expired", 9, -1) was created 9
     * days ago and expired a day ago.
     */
    private fun message(batchId: Long, subject: String, createdDaysAgo: Int, expiresInDays: Int) = InboxMessage().apply {
        this.batchId = batchId
        this.subject = subject
        setCreateDate(System.currentTimeMillis() - createdDaysAgo * day)
        setExpirationDate(System.currentTimeMillis() + expiresInDays * day)
    }

    @Test
    fun keepsSavedMessagesNewestFirstWithoutOverwritingAndDropsExpiredOnes() {
        val database = MessageDatabase(context)
        database.saveMessages(listOf(message(1, "old", 3, 5), message(2, "new", 0, 5), message(3, "expired", 9, -1)))
        // Saving batch id 2 again does not replace "new" with "changed".
        database.saveMessages(listOf(message(2, "changed", 0, 5)))

        // "new" was created today and "old" 3 days ago, so "new" comes first and the expired
        // message is absent.
        assertEquals(listOf("new", "old"), database.getVisibleMessages().map { it.subject })
        // A new instance (the next app start) deletes the expired row for good.
        MessageDatabase(context)
        // Two rows remain in the table, batch ids 1 and 2, so the expired row is gone and not
        // merely hidden.
        database.getReadableDatabase().rawQuery("SELECT batchid FROM messages", null).use {
            assertEquals(2, it.count)
        }
    }

    @Test
    fun updatesReadStateAndHidesMessages() {
        val database = MessageDatabase(context)
        database.saveMessages(listOf(message(1, "a", 0, 5), message(2, "b", 1, 5)))
        // Newest first, so first is "a", created today, and second is "b", created a day earlier.
        val (first, second) = database.getVisibleMessages()

        database.updateMessage(first.apply { read = true })
        database.updateMessage(second.apply { hidden = true })

        // single throws if the hidden message were still returned.
        val visible = database.getVisibleMessages().single()
        assertEquals("a", visible.subject)
        assertTrue(visible.read)
    }
}
