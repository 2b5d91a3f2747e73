/*
 * Converts NotificareApplication.RegionConfig to and from a JSON object whose only known key is
 * proximityUUID, skipping unknown keys when reading.
 */
package re.notifica.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class NotificareApplication_RegionConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificareApplication.RegionConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("proximityUUID")

    /**
     * A nullable adapter, so a JSON null is accepted rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "proximityUUID")

    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("NotificareApplication.RegionConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareApplication.RegionConfig {
        // Stays null if the key is absent, so absence and an explicit null give the same result;
        // no defaults mask is needed because the value is always passed.
        var proximityUUID: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value.
                0 -> proximityUUID = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NotificareApplication.RegionConfig(
            proximityUUID = proximityUUID
        )
    }

    override fun toJson(writer: JsonWriter, value_: NotificareApplication.RegionConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The name is written even for a null value; with serializeNulls off, Moshi's writer drops
        // the name along with the null.
        writer.name("proximityUUID")
        nullableStringAdapter.toJson(writer, value_.proximityUUID)
        writer.endObject()
    }
}
