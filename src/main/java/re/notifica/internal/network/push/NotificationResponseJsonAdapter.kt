/*
 * Converts between a JSON object with a single "notification" key and NotificationResponse,
 * handing the inner object to the Notification adapter that Moshi supplies at construction.
 * fromJson fails when the key is absent or its value is null, and toJson writes only that one key.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import re.notifica.internal.network.push.NotificationResponse.Notification

internal class NotificationResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotificationResponse>() {
    /**
     * selectName returns 0 for "notification" and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "notification",
        )

    private val notificationAdapter: JsonAdapter<Notification> =
        moshi.adapter<Notification>(Notification::class.java, emptySet(), "notification")

    override fun toString(): String = "GeneratedJsonAdapter(NotificationResponse)"

    override fun fromJson(reader: JsonReader): NotificationResponse {
        var notification: Notification? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    notification =
                        notificationAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "notification",
                                "notification",
                                reader,
                            )
                -1 -> {
                    // Unknown keys must have both name and value consumed so that the next hasNext
                    // and selectName calls start at the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A null value for the key has already thrown unexpectedNull in the loop, so a null here
        // means the key never appeared.
        return NotificationResponse(
            notification =
                notification ?: throw Util.missingProperty(
                    "notification",
                    "notification",
                    reader,
                ),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: NotificationResponse?,
    ) {
        // Null is rejected instead of written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notification")
        notificationAdapter.toJson(writer, value_.notification)
        writer.endObject()
    }
}
