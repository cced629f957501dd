/*
 * Holds one analytics event and turns it into a flat JSON object. The constructor sets the five
 * event fields, and id and timestamp are filled in when the object is built. The app, user, device
 * and location fields start empty or zero and are left for the caller to set. createJson only
 * reads the current values, so those fields must be set before it is called. It writes each field
 * under a key equal to its property name, and toString gives a readable text form of the same
 * fields.
 */
package com.branotor.cloud.analytics

import java.util.UUID
import org.json.JSONObject

class MXTEvent(sender: String, group: String, action: MXTAnalyticsEventActionEnum, name: String, value: String) {

    /**
     * A random UUID string, so each instance gets its own id unless the caller overwrites it.
     */
    var id: String = UUID.randomUUID().toString()
    var event_sender: String = ""
    /**
     * No initializer here because the init block assigns this field and event_action, and Kotlin
     * requires a non-null property without an initializer to be set there.
     */
    var event_group: String
    var event_action: MXTAnalyticsEventActionEnum
    var event_name: String = ""
    var event_value: String = ""
    /**
     * Seconds, not milliseconds: the integer division truncates, so 12999 ms becomes 12.
     */
    var timestamp: Long = System.currentTimeMillis() / 1000
    var app_id: String = ""
    var app_version: String = ""
    var user_id: String = ""
    var device_model: String = ""
    var device_os: String = ""
    var device_os_version: String = ""
    var device_name: String = ""
    var device_id: String = ""
    /**
     * Zero is the unset value, and it goes into the JSON as a number rather than a string.
     */
    var location_id: Long = 0
    var screen_size: String = ""
    var language: String = ""
    var cat_url: String = ""

    init {

        this.event_sender = sender
        this.event_group = group
        this.event_action = action
        this.event_name = name
        this.event_value = value


    }

    /**
     * Builds a new JSONObject on each call, so changes to fields show only in later calls. The
     * action is written as its stringValue rather than the enum itself, while timestamp and
     * location_id stay numeric.
     */
    internal fun createJson() : JSONObject
    {
        val jsonData = JSONObject()

        jsonData.put("id",this.id)
        jsonData.put("event_sender",this.event_sender)
        jsonData.put("event_group",this.event_group)
        jsonData.put("event_action",this.event_action.stringValue)
        jsonData.put("event_name",this.event_name)
        jsonData.put("event_value",this.event_value)
        jsonData.put("timestamp",this.timestamp)
        jsonData.put("app_id",this.app_id)
        jsonData.put("device_model",this.device_model)
        jsonData.put("device_os",this.device_os)
        jsonData.put("device_os_version",this.device_os_version)
        jsonData.put("device_name",this.device_name)
        jsonData.put("device_id",this.device_id)
        jsonData.put("location_id",this.location_id)
        jsonData.put("user_id",this.user_id)
        jsonData.put("screen_size",this.screen_size)
        jsonData.put("language",this.language)
        jsonData.put("app_version",this.app_version)
        jsonData.put("cat_url",this.cat_url)

        return jsonData
    }

    /**
     * Appends event_action itself rather than its stringValue, so this text can differ from the
     * JSON for that field.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("VCEvent{")
        sb.append("id='").append(this.id).append('\'')
        sb.append(", event_sender= ").append(this.event_sender).append('\'')
        sb.append(", event_group= ").append(this.event_group).append('\'')
        sb.append(", event_action= ").append(this.event_action)
        sb.append(", event_name= ").append(this.event_name).append('\'')
        sb.append(", event_value= ").append(this.event_value).append('\'')
        sb.append(", timestamp= ").append(this.timestamp)
        sb.append(", app_id= ").append(this.app_id)
        sb.append(", device_model= ").append(this.device_model)
        sb.append(", device_os= ").append(this.device_os)
        sb.append(", device_os_version= ").append(this.device_os_version)
        sb.append(", device_name= ").append(this.device_name)
        sb.append(", device_id= ").append(this.device_id)
        sb.append(", location_id= ").append(this.location_id)
        sb.append(", user_id= ").append(this.user_id)
        sb.append(", screen_size= ").append(this.screen_size)
        sb.append(", language= ").append(this.language)
        sb.append(", app_version= ").append(this.app_version)
        sb.append(", cat_url= ").append(this.cat_url)
        sb.append('}')
        return sb.toString()
    }

}
