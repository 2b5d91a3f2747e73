/*
 * Converts FetchRegionsResponse to and from a JSON object whose only recognised key is "regions",
 * handing the list itself to Moshi's adapter for List<Region>. Reading requires "regions" to be
 * present and non-null, and skips any other key.
 */
package re.notifica.geo.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FetchRegionsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FetchRegionsResponse>() {
    /**
     * selectName returns 0 for "regions" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("regions")

    private val listOfRegionAdapter: JsonAdapter<List<FetchRegionsResponse.Region>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, FetchRegionsResponse.Region::class.java),
            emptySet(), "regions")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("FetchRegionsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): FetchRegionsResponse {
        var regions: List<FetchRegionsResponse.Region>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for "regions" throws here instead of being stored, and if the key
                // repeats, the last value wins.
                0 -> regions = this.listOfRegionAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("regions", "regions", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "regions" never appeared, it is still null, so missingProperty throws after the whole
        // object has been read.
        return FetchRegionsResponse(
                regions = regions ?: throw Util.missingProperty("regions", "regions", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FetchRegionsResponse?) {
        // Callers needing JSON null must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("regions")
        this.listOfRegionAdapter.toJson(writer, value_.regions)
        writer.endObject()
    }
}
