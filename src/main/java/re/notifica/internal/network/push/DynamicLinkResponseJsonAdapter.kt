/*
 * Converts between DynamicLinkResponse and a JSON object with one "link" field, passing the nested
 * value to the adapter Moshi supplies for NotificareDynamicLink. fromJson walks the object name by
 * name, keeps the link and skips any other name. toJson writes just that one field. Both
 * directions reject null: reading throws on a null or absent link, and writing throws on a null
 * value.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import re.notifica.models.NotificareDynamicLink

class DynamicLinkResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DynamicLinkResponse>() {
    /**
     * selectName returns 0 for "link", the only name listed here, and -1 for every other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "link"
    )

    private val notificareDynamicLinkAdapter: JsonAdapter<NotificareDynamicLink> =
        moshi.adapter(NotificareDynamicLink::class.java, emptySet(), "link")

    /**
     * Capacity 41 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 19 for
     * "DynamicLinkResponse" and 1 for ")".
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("DynamicLinkResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): DynamicLinkResponse {
        var link: NotificareDynamicLink? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If "link" appears more than once, each later value overwrites the earlier
                    // one, so the last one wins.
                    link = notificareDynamicLinkAdapter.fromJson(reader)
                    // The delegate adapter returns null for a JSON null, which the non-null
                    // property cannot hold.
                    if (link == null) {
                        throw Util.unexpectedNull("link", "link", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader positioned at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // link is still null only when the key never appeared, and in that case missingProperty
        // throws.
        return DynamicLinkResponse(
            link = link ?: throw Util.missingProperty("link", "link", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DynamicLinkResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("link")
        notificareDynamicLinkAdapter.toJson(writer, value_.link)
        writer.endObject()
    }
}
