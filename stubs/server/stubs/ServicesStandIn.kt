/*
 * Stand-in for the services backend `https://<services_domain_id>.services.example` (no real backend exists for
 * this project): device enrollment issues a GUID per device and keeps the device's state, state reports update it,
 * message events are kept per device. Bodies are the JSON the app sends (PascalCase fields, `Status` 0 = success).
 */
package stubs

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ServicesStandIn : StandIn {
    private val mapper = ObjectMapper()

    private val paths = setOf("/DeviceEnrollment.svc/enrollDevice", "/DeviceEnrollment.svc/reportDeviceState",
        "/Messaging.svc/registerEvent")

    /** The enrolled devices by GUID: the last state each one sent. */
    val devices: MutableMap<String, ObjectNode> = ConcurrentHashMap()

    /** The message events received, oldest first. */
    val events: MutableList<ObjectNode> = CopyOnWriteArrayList()

    /** Its own paths only: other parts of the backend are other stand-ins. */
    override fun serves(request: StubRequest) = request.host.endsWith(".services.example") &&
        request.path in setOf("/DeviceEnrollment.svc/enrollDevice", "/DeviceEnrollment.svc/reportDeviceState", "/Messaging.svc/registerEvent")

    override fun handle(request: StubRequest): StubResponse {
        val body = if (request.body.isEmpty()) mapper.createObjectNode() else mapper.readTree(request.body) as ObjectNode
        return when (request.path) {
            "/DeviceEnrollment.svc/enrollDevice" -> {
                val guid = UUID.randomUUID().toString()
                devices[guid] = body.put("DeviceGUID", guid)
                reply(0, ""","DeviceGUID":"$guid"""")
            }
            "/DeviceEnrollment.svc/reportDeviceState" -> {
                val guid = body.path("DeviceGUID").asText()
                if (devices.containsKey(guid)) {
                    devices[guid] = body
                    reply(0)
                } else reply(2, ""","Message":"Unknown device"""")
            }
            else -> {
                events += body
                reply(0)
            }
        }
    }

    private fun reply(status: Int, more: String = "") = StubResponse(200, """{"Status":$status$more}""")
}
