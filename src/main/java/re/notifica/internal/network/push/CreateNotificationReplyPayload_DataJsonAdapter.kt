/*
 * Reads and writes the Data object nested inside a reply payload. Its four fields (target,
 * message, media and mimeType) are all optional strings and share one nullable String adapter.
 * fromJson keeps each matched value, skips unknown keys and never throws for a missing field, so
 * {} yields a Data with every field null. toJson always writes the four keys in the same order.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class CreateNotificationReplyPayload_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateNotificationReplyPayload.Data>() {
    /**
     * Positions 0 to 3 here must match the branches in fromJson.
     */
    private val options = JsonReader.Options.of(
        "target",
        "message",
        "media",
        "mimeType"
    )

    private val nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "target")

    override fun toString(): String = "GeneratedJsonAdapter(CreateNotificationReplyPayload.Data)"

    override fun fromJson(reader: JsonReader): CreateNotificationReplyPayload.Data {
        var target: String? = null
        var message: String? = null
        var media: String? = null
        var mimeType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Names not in options give -1. The whole name and value pair is then skipped,
            // including nested objects or arrays, so extra server fields do not break parsing.
            when (reader.selectName(options)) {
                0 -> target = nullableStringAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> media = nullableStringAdapter.fromJson(reader)
                3 -> mimeType = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreateNotificationReplyPayload.Data(
            target = target,
            message = message,
            media = media,
            mimeType = mimeType
        )
    }

    /**
     * A null Data throws NullPointerException instead of being written as JSON null, and wrapping
     * with nullSafe() is the way to allow null.
     */
    override fun toJson(writer: JsonWriter, value_: CreateNotificationReplyPayload.Data?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("target")
        nullableStringAdapter.toJson(writer, value_.target)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("media")
        nullableStringAdapter.toJson(writer, value_.media)
        writer.name("mimeType")
        nullableStringAdapter.toJson(writer, value_.mimeType)
        writer.endObject()
    }
}
