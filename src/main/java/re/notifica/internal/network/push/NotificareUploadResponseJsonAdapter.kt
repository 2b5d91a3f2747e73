/*
 * Converts between NotificareUploadResponse and a JSON object with one "filename" string, using
 * Moshi's String adapter for the value. fromJson scans the object, keeps the filename and skips
 * unknown names. It throws if the value is null or the key is absent. toJson writes the single
 * field and throws when given a null value.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificareUploadResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificareUploadResponse>() {
    /**
     * Index 0 stands for "filename", and -1 is returned for any unlisted name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "filename"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "filename")

    /**
     * Capacity 46 is 21 for "GeneratedJsonAdapter(", 24 for "NotificareUploadResponse" and 1 for
     * ")".
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("NotificareUploadResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareUploadResponse {
        var filename: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated "filename" key overwrites the earlier value, so the last one
                    // wins.
                    filename = stringAdapter.fromJson(reader)
                    if (filename == null) {
                        throw Util.unexpectedNull("filename", "filename", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value keeps the loop aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The elvis throws when no "filename" key was read at all.
        return NotificareUploadResponse(
            filename = filename ?: throw Util.missingProperty("filename", "filename", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: NotificareUploadResponse?) {
        // A null value is rejected; callers that need JSON null must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("filename")
        stringAdapter.toJson(writer, value_.filename)
        writer.endObject()
    }
}
