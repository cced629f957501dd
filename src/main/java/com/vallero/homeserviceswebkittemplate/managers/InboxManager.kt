/*
 * Holds the inbox state in a singleton. init opens MessageDatabase for the application context and
 * loads the visible messages. fetchMessages runs a background request that writes the response
 * into the database; then, on the main thread, the list is reloaded, isFetching is cleared and the
 * update broadcast is sent. markRead and saveMessage write one message and reload the list. Before
 * init the database is null, so fetchMessages does nothing and saveMessage leaves the list empty.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import app.requests.DeviceRequest
import app.requests.EventRequest
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import com.vallero.homeserviceswebkittemplate.shared.models.Inbox.InboxMessage
import com.vallero.homeserviceswebkittemplate.shared.receivers.InboxUpdatedReceiver
import com.velrevio.mxt_ecomm_shared_android.models.request.EventType
import com.velrevio.mxt_ecomm_shared_android.models.request.MessageType
import com.velrevio.mxt_ecomm_shared_android.models.response.Response
import com.velrevio.mxt_ecomm_shared_android.network.RestClient
import data.messaging.MessageDatabase
import inbox.InboxResponse

/**
 * The device's inbox: fetched from the services backend, kept in MessageDatabase, and announced
 * with InboxUpdatedReceiver after each fetch.
 */
object InboxManager {
    val instance: InboxManager get() = this

    private var context: Context? = null

    private var database: MessageDatabase? = null

    /**
     * The visible messages, newest first.
     */
    var messages: List<InboxMessage> = emptyList()
        private set

    var isFetching = false
        private set

    var isFetched = false
        private set

    fun init(context: Context) {
        // The database is reopened only when the application context differs, so repeated init
        // calls keep the same database and list.
        if (this.context !== context.applicationContext) {
            this.context = context.applicationContext
            database = MessageDatabase(context.applicationContext)
            messages = database?.getVisibleMessages() ?: emptyList()
        }
    }

    fun fetchMessages() {
        // This flag stops a second fetch from starting while one is running. It is cleared only in
        // onPostExecute, after the list has been reloaded.
        if (isFetching || database == null) return
        isFetching = true
        FetchMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceRequest())
    }

    /**
     * Stores the read state and reports it to the services backend.
     */
    fun markRead(message: InboxMessage) {
        message.read = true
        saveMessage(message)
        DeviceManager.sendEvent(EventRequest().apply {
            batchId = message.batchId.toInt()
            eventType = EventType.Read
            messageType = MessageType.Push
        })
    }

    fun saveMessage(message: InboxMessage) {
        database?.updateMessage(message)
        messages = database?.getVisibleMessages() ?: emptyList()
    }

    class FetchMessagesTask : AsyncTask<DeviceRequest, Int, InboxResponse?>() {
        override fun doInBackground(vararg params: DeviceRequest): InboxResponse? {
            return try {
                RestClient.RequestBuilder()
                        .setUrl("${ConfigurationsManager.instance.servicesBaseUrl}/Messaging.svc/getmessages")
                        .asJson()
                        .setBody(params[0])
                        .open()
                        .readAs(InboxResponse::class.java)
                        ?.also { database?.saveMessages(it.messages) }
            } catch (e: Exception) {
                Log.d("MessageManager", "Unable to fetch inbox messages", e)
                null
            }
        }

        override fun onPostExecute(result: InboxResponse?) {
            // The list is reloaded even after a failed fetch, so it shows whatever the database
            // already held.
            messages = database?.getVisibleMessages() ?: emptyList()
            isFetching = false
            // isFetched reflects only the latest fetch, so a failure after a success sets it back
            // to false.
            isFetched = result?.status == Response.Status.Success
            // The broadcast is sent after every fetch, failed or not, whenever init has set the
            // context.
            context?.let { InboxUpdatedReceiver.sendInboxUpdated(it) }
        }
    }
}
