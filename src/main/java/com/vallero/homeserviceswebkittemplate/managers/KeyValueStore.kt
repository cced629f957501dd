/*
 * Keeps values by key for the whole process; get casts to the requested type without checking.
 */
package com.vallero.homeserviceswebkittemplate.managers

import java.util.HashMap

object KeyValueStore {
    private val store = HashMap<String, Any>()

    fun put(key: String, value: Any) {
        store[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String) : T {
        return store[key] as T
    }
}
