/*
 * Reads and writes NotificareAsset.Button as a JSON object with "label" and "action", both
 * optional strings handled by one nullable String adapter. Unknown names are skipped and absent
 * fields stay null, so any object, even {}, yields a Button built with the primary constructor.
 */
package re.notifica.assets.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificareAsset_ButtonJsonAdapter(moshi: Moshi) : JsonAdapter<NotificareAsset.Button>() {
    /**
     * List positions are the selectName indices matched in fromJson, so order matters.
     */
    private val options = JsonReader.Options.of(
        "label",
        "action",
    )

    /**
     * Serves both label and action, although only "label" is passed to Moshi.
     */
    private val nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "label")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("NotificareAsset.Button").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareAsset.Button {
        var label: String? = null
        var action: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    label = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    action = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // For example, {"label":"Open"} gives Button(label = "Open", action = null).
        return NotificareAsset.Button(
            label = label,
            action = action
        )
    }

    override fun toJson(writer: JsonWriter, value_: NotificareAsset.Button?) {
        // Null buttons are refused; wrap with nullSafe() to write them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("action")
        nullableStringAdapter.toJson(writer, value_.action)
        writer.endObject()
    }
}
