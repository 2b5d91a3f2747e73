/*
 * Converts FetchRegionsResponse.Region.Geometry to and from a JSON object holding a string type
 * and a flat list of doubles. Parsing follows the same steps as the Region and AdvancedGeometry
 * adapters: look up each key in the option table, fail at once on an explicit null, and skip
 * unknown keys. A missing key is checked only after the object closes. Writing requires a non-null
 * value and emits both keys in a fixed order.
 */
package re.notifica.geo.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class FetchRegionsResponse_Region_GeometryJsonAdapter(moshi: Moshi) :
    JsonAdapter<FetchRegionsResponse.Region.Geometry>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * A flat list, unlike the nested coordinates of AdvancedGeometry; e.g. [1.0, 2.0] parses to a
     * two-element List<Double>.
     */
    private val listOfDoubleAdapter: JsonAdapter<List<Double>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
                    emptySet(), "coordinates")

    override fun toString(): String {
        return buildString(58) {
            append("GeneratedJsonAdapter(").append("FetchRegionsResponse.Region.Geometry").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): FetchRegionsResponse.Region.Geometry {
        reader.beginObject()
        var type: String? = null
        var coordinates: List<Double>? = null
        while (reader.hasNext()) {
            // The branch numbers follow the option order, type then coordinates; any other name
            // gives -1 and is skipped with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)

                }

                1 -> {
                    // An explicit null list throws here, while an empty array [] is accepted as an
                    // empty list.
                    coordinates = listOfDoubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "coordinates", "coordinates", reader)

                }

            }
        }
        reader.endObject()

        // Runs after endObject, so the whole object is consumed before a missing key is reported.
        type = type ?: throw Util.missingProperty("type", "type", reader)
        coordinates = coordinates ?: throw Util.missingProperty("coordinates", "coordinates",
                reader)

        return FetchRegionsResponse.Region.Geometry(
            type = type,
            coordinates = coordinates
        )
    }

    override fun toJson(writer: JsonWriter, value_: FetchRegionsResponse.Region.Geometry?) {
        // Callers holding a possibly null Geometry must go through nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("coordinates")
        listOfDoubleAdapter.toJson(writer, value_.coordinates)
        writer.endObject()
    }
}
