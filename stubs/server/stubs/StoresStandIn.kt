/*
 * Stand-in for the store part of the services backend (no real backend exists for this project): the store list
 * (`StoreLocator.svc/getstores`, from `stubs/data/services/stores.json`: stores with coordinates, hours and
 * attributes) and the anonymous messages shown at a store (`Messaging.svc/getanonmessages`, the messages of the
 * request's `StoreId` in `stubs/data/services/messages.json`).
 */
package stubs

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File

class StoresStandIn : StandIn {
    private val mapper = ObjectMapper()

    override fun serves(request: StubRequest) = request.host.endsWith(".services.example") &&
        request.path in setOf("/StoreLocator.svc/getstores", "/Messaging.svc/getanonmessages")

    override fun handle(request: StubRequest): StubResponse {
        if (request.path == "/StoreLocator.svc/getstores") {
            return StubResponse(200, """{"Status":0,"StoreLocations":${File(StandInServers.dataDir, "data/services/stores.json").readText()}}""")
        }
        val storeId = mapper.readTree(request.body).path("StoreId").asText()
        val messages = mapper.readTree(File(StandInServers.dataDir, "data/services/messages.json")).path(storeId)
        return StubResponse(200, """{"Status":0,"Messages":${if (messages.isMissingNode) "[]" else messages}}""")
    }
}
