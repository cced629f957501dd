/*
 * Keeps inbox messages in a local SQLite table named messages and returns them filtered and
 * sorted. Each new instance first prunes expired rows. saveMessages adds new messages,
 * updateMessage overwrites the stored row that has the same batchid, and getVisibleMessages reads
 * the rows that are unexpired and not hidden, newest first. Dates are stored as epoch milliseconds
 * and booleans as 1 or 0, and toContentValues is the one mapping used for both insert and update.
 */
package data.messaging

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.vallero.homeserviceswebkittemplate.shared.models.Inbox.InboxMessage

import java.util.Date

/**
 * Version 1 is passed to SQLiteOpenHelper, so onUpgrade is not called and the schema comes only
 * from onCreate.
 */
class MessageDatabase(context: Context) : SQLiteOpenHelper(
    context,
    "magnetic_messaging.db",
    null,
    1
) {

    companion object {
        /**
         * Each name must match a column created in onCreate, because getVisibleMessages looks
         * every field up by name.
         */
        private val messageColumns = arrayOf(
            "_id",
            "action",
            "batchid",
            "body",
            "callToAction",
            "createdDate",
            "expiration",
            "hidden",
            "messageData",
            "read",
            "subject"
        )
        private val expirationColumns = arrayOf(
            "_id",
            "expiration"
        )
    }

    init {
        // Runs on every construction, before any other call. Its first database access opens the
        // file and runs onCreate if needed, so the table exists before the query.
        deleteExpired()
    }

    // Removes every stored message whose expiration lies before the current time.
    @SuppressLint("Range")
    private fun deleteExpired() {
        // Milliseconds, the unit the dates are stored in.
        val unixTime = Date().time
        val read = readableDatabase
        // Uses a strict less-than. With now at 1000, a row expiring at 1000 is not deleted here,
        // and getVisibleMessages also hides it because it needs expiration greater than now.
        val expired = read.query(
            "messages",
            expirationColumns,
            "expiration<$unixTime",
            null,
            null,
            null,
            null
        )
        if (expired.moveToFirst()) {
            while (!expired.isAfterLast) {
                val write = writableDatabase
                // Deletes one row per cursor row, matched by its _id.
                write.delete(
                    "messages",
                    "_id=${expired.getInt(expired.getColumnIndex("_id"))}",
                    null
                )
                expired.moveToNext()
            }
        }
        expired.close()
    }

    /**
     * _id is left unset, so an insert gets an autoincremented id. Flags become 1 or 0 to match the
     * integer columns and the ==1 reads.
     */
    private fun InboxMessage.toContentValues() = ContentValues().apply {
        put("action", action)
        put("batchid", batchId)
        put("body", body)
        put("callToAction", cta)
        put("createdDate", createDate.time)
        put("expiration", getExpirationDate().time)
        put("hidden", if (hidden) 1 else 0)
        put("messageData", messageData)
        put("read", if (read) 1 else 0)
        put("subject", subject)
    }

    fun saveMessages(messages: List<InboxMessage>?) {
        // A null list does nothing. With CONFLICT_IGNORE, a batchid that is already stored keeps
        // its old row, including its read and hidden flags, so changes must go through
        // updateMessage.
        messages?.forEach { message ->
            writableDatabase.insertWithOnConflict(
                "messages",
                null,
                message.toContentValues(),
                SQLiteDatabase.CONFLICT_IGNORE
            )
        }
    }

    @SuppressLint("Range")
    fun getVisibleMessages(): List<InboxMessage> {
        val out = mutableListOf<InboxMessage>()
        val unixTime = Date().time
        val db = readableDatabase
        val cursor = db.query(
            "messages",
            messageColumns,
            "expiration>$unixTime AND hidden<1",
            null,
            null,
            null,
            "createdDate DESC"
        )
        // On an empty result, isAfterLast is true at once, so the loop is skipped and an empty
        // list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            out.add(
                InboxMessage().apply {
                    action = cursor.getString(cursor.getColumnIndex("action"))
                    batchId = cursor.getLong(cursor.getColumnIndex("batchid"))
                    body = cursor.getString(cursor.getColumnIndex("body"))
                    cta = cursor.getString(cursor.getColumnIndex("callToAction"))
                    messageData = cursor.getString(cursor.getColumnIndex("messageData"))
                    subject = cursor.getString(cursor.getColumnIndex("subject"))
                    // Any stored value other than 1 reads as false.
                    read = (cursor.getInt(cursor.getColumnIndex("read")) == 1)
                    hidden = (cursor.getInt(cursor.getColumnIndex("hidden")) == 1)
                    setCreateDate(cursor.getLong(cursor.getColumnIndex("createdDate")))
                    setExpirationDate(cursor.getLong(cursor.getColumnIndex("expiration")))
                }
            )
            cursor.moveToNext()
        }
        cursor.close()
        return out
    }

    fun updateMessage(msg: InboxMessage) {
        // Matches on batchid, which is unique, so at most one row changes. An unknown batchid
        // changes nothing and inserts nothing.
        writableDatabase.update(
            "messages",
            msg.toContentValues(),
            "batchid=${msg.batchId}",
            null
        )
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE IF NOT EXISTS messages(_id integer primary key autoincrement," +
                    " action text, batchid integer unique, body text, callToAction text, createdDate integer," +
                    " expiration integer, hidden integer, messageData text, read integer, subject text);"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
