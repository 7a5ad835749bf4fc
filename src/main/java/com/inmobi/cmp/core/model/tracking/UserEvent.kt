package com.inmobi.cmp.core.model.tracking

import org.json.JSONObject

/**
 * This class should be used to contain any data expected to fill into @TrackingData's

 * @property clientTimestamp

 * @property event the tracked event
 */
internal data class UserEvent(

    override var clientTimestamp: Long,

    val event: String
) : TrackingData() {

    override fun toJsonString(): String {
        val jsonObject = JSONObject()
        // putOpt leaves out a key whose value is null. clientTimestamp is a non-null Long, so it
        // is always written, while sessionId is omitted when unset.
        jsonObject.putOpt("clientTimestamp", clientTimestamp)
        jsonObject.put("event", event)
        jsonObject.putOpt("sessionId", sessionId)
        return jsonObject.toString()
    }
}
