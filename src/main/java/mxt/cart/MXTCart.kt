/*
 * Cart record mapped to JSON, ignoring unknown fields on read and omitting null fields on write.
 */
package mxt.cart

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.util.Arrays

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class MXTCart (
        var cartId: String? = null,
        var orderEntries: Array<MXTCartProduct>? = null,
        var token: String? = null,
        var userId: String? = null
)  {
        /**
         * Arrays.toString prints the entries' contents, where the data class default would print
         * only the array's identity.
         */
        override fun toString(): String {
                return "MXTCart(cartId=$cartId, orderEntries=${Arrays.toString(orderEntries)}, token=$token, userId=$userId)"
        }
}
