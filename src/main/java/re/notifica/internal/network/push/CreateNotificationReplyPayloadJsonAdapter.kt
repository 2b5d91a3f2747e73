/*
 * Converts reply payloads between JSON objects and CreateNotificationReplyPayload, mapping the
 * wire keys "notification", "deviceID" and "userID" onto the notificationId, deviceId and userId
 * properties. Reading walks the object once and matches each key by its index in options. It keeps
 * the values in local nullable variables and builds the payload only after endObject. Writing
 * emits all five keys in a fixed order. The nested data object is handed to the adapter Moshi
 * supplies for CreateNotificationReplyPayload.Data.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateNotificationReplyPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateNotificationReplyPayload>() {
    /**
     * selectName returns the position of a name in this list, and the when branches in fromJson
     * rely on it, so reordering these names without reordering the branches would store values in
     * the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "notification",
        "deviceID",
        "userID",
        "label",
        "data"
    )

    /**
     * Used for the required string fields, so a JSON null read through it is turned into an
     * unexpectedNull error by the caller.
     */
    private val stringAdapter = moshi.adapter(String::class.java, emptySet(), "notificationId")

    private val nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "userId")

    private val dataAdapter = moshi.adapter(
        CreateNotificationReplyPayload.Data::class.java,
        emptySet(),
        "data"
    )

    override fun toString(): String = "GeneratedJsonAdapter(CreateNotificationReplyPayload)"

    override fun fromJson(reader: JsonReader): CreateNotificationReplyPayload {
        var notificationId: String? = null
        var deviceId: String? = null
        var userId: String? = null
        var label: String? = null
        var data: CreateNotificationReplyPayload.Data? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here at once, while an absent key
                // is caught only after the loop by missingProperty.
                0 -> notificationId =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("notificationId", "notification", reader)
                1 -> deviceId =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceId", "deviceID", reader)
                // userID may be null or absent, and either case leaves userId null without an
                // error.
                2 -> userId = nullableStringAdapter.fromJson(reader)
                3 -> label =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "label",
                        "label",
                        reader
                    )
                4 -> data = dataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each branch overwrites its variable, so with a repeated key the last value wins:
        // {"label":"a","label":"b"} yields label "b".
        return CreateNotificationReplyPayload(
            notificationId = notificationId
                ?: throw Util.missingProperty("notificationId", "notification", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceID", reader),
            userId = userId,
            label = label ?: throw Util.missingProperty("label", "label", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    /**
     * A null payload is rejected instead of being written as JSON null, so callers must wrap the
     * adapter with nullSafe() to allow null. userID is always named, but JsonWriter drops a null
     * value unless serializeNulls is on.
     */
    override fun toJson(writer: JsonWriter, value_: CreateNotificationReplyPayload?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("notification")
        stringAdapter.toJson(writer, value_.notificationId)
        writer.name("deviceID")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("userID")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
