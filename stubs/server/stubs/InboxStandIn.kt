/*
 * Stand-in for the inbox part of the services backend (`Messaging.svc/getmessages`; no real backend exists for this
 * project). Each enrolled device gets its own inbox, filled on its first fetch from `stubs/data/services/inbox.json`,
 * whose days (created so many days ago, expiring in so many days) become the unix-second dates the app reads.
 * Read state comes back to the backend as message events (`registerEvent`, kept by ServicesStandIn).
 */
package stubs

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class InboxStandIn : StandIn {
    private val mapper = ObjectMapper()

    /** Each device's inbox by device GUID, in the JSON the app reads. */
    val inboxes: MutableMap<String, ArrayNode> = ConcurrentHashMap()

    override fun serves(request: StubRequest) =
        request.host.endsWith(".services.example") && request.path == "/Messaging.svc/getmessages"

    override fun handle(request: StubRequest): StubResponse {
        val guid = mapper.readTree(request.body).path("DeviceGUID").asText("")
        if (guid.isEmpty()) return StubResponse(200, """{"Status":2,"Message":"Unknown device"}""")
        val inbox = inboxes.getOrPut(guid) { initialInbox() }
        return StubResponse(200, """{"Status":0,"InboxMessages":$inbox}""")
    }

    private fun initialInbox(): ArrayNode {
        val now = System.currentTimeMillis() / 1000
        val day = 24 * 60 * 60L
        val data = mapper.readTree(File(StandInServers.dataDir, "data/services/inbox.json")) as ArrayNode
        data.forEach { message ->
            (message as ObjectNode).put("CreatedDate", now - message.remove("CreatedDaysAgo").asLong() * day)
            message.put("ExpirationDate", now + message.remove("ExpiresInDays").asLong() * day)
        }
        return data
    }
}
