/*
 * Turns a JSON object with a "dnd" key into DeviceDoNotDisturbResponse and back, passing the value
 * to Moshi's adapter for NotificareDoNotDisturb. A missing key and an explicit null both give dnd
 * null. Keys other than "dnd" are skipped, so {} and {"other":1} both parse to a response with no
 * setting.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import re.notifica.models.NotificareDoNotDisturb

public class DeviceDoNotDisturbResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceDoNotDisturbResponse>() {
    private val options = JsonReader.Options.of("dnd")

    private val nullableNotificareDoNotDisturbAdapter = moshi.adapter(
        NotificareDoNotDisturb::class.java,
        emptySet(),
        "dnd"
    )

    override fun toString(): String = "GeneratedJsonAdapter(DeviceDoNotDisturbResponse)"

    override fun fromJson(reader: JsonReader): DeviceDoNotDisturbResponse {
        var _dnd: NotificareDoNotDisturb? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "dnd" appears twice, the later value replaces the earlier one.
                0 -> _dnd = nullableNotificareDoNotDisturbAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeviceDoNotDisturbResponse(
            dnd = _dnd
        )
    }

    /**
     * A null response throws rather than writing JSON null. The "dnd" key is always named even
     * when its value is null.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceDoNotDisturbResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("dnd")
        nullableNotificareDoNotDisturbAdapter.toJson(writer, value_.dnd)
        writer.endObject()
    }
}
