/*
 * Jackson model for an inbox response: the base Response fields plus the "InboxMessages" array,
 * which stays an empty list when the key is absent, with unknown keys ignored.
 */
package inbox

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.vallero.homeserviceswebkittemplate.shared.models.Inbox.InboxMessage
import com.velrevio.mxt_ecomm_shared_android.models.response.Response

@JsonIgnoreProperties(ignoreUnknown = true)
class InboxResponse : Response() {
    @JsonProperty("InboxMessages")
    var messages: List<InboxMessage> = emptyList()
}
