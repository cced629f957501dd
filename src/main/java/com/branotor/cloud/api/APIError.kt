/*
 * Maps an error category to user-facing text and shows network errors in a dialog. apiErrorTerm
 * defaults to unspecified and decides what getErrorDescription returns. showDialog does not use it
 * and reads only the VolleyError it is given.
 */
package com.branotor.cloud.api

import android.app.AlertDialog
import android.content.Context
import com.android.volley.VolleyError

class APIError(var context: Context) {
    var apiErrorTerm: APIErrorTerm = APIErrorTerm.unspecified

    enum class APIErrorTerm {
        decodingError, invalidApiKey, invalidURL, noAPIKeyError, serverError, unspecified
    }

    /**
     * noAPIKeyError, serverError and unspecified fall to the else branch and give an empty string.
     */
    fun getErrorDescription(): String = when (apiErrorTerm) {
        APIErrorTerm.decodingError      -> "There was an error trying to convert the data coming from the server."
        APIErrorTerm.invalidApiKey      -> "Please reach out to your Northwind contact to verify your key."
        APIErrorTerm.invalidURL         -> "Invalid URL, please check your formatting."
        else                            -> ""
    }

    fun showDialog(error: VolleyError) {
        val builder = AlertDialog.Builder(context)
            .setTitle("Error")
        // A null message becomes empty text, while a null cause is printed as the word null.
        builder.setMessage("Error in processing data. ${error.message ?: ""} cause: ${error.cause}").show()
    }

    companion object {
        /**
         * Returns a new instance on every call, with apiErrorTerm back at unspecified.
         */
        fun instance(context: Context): APIError {
            val api = APIError(context)
            return api
        }
    }

}
