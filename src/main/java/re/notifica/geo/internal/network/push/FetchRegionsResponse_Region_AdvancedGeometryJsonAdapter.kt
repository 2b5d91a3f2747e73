/*
 * Reads and writes FetchRegionsResponse.Region.AdvancedGeometry, a JSON object with a string type
 * and coordinates nested three lists deep. fromJson matches keys against a two-entry option table,
 * skips unknown keys and rejects an explicit null for either known key at once. After the object
 * closes, it fails if either key was missing. toJson requires a non-null value and writes type,
 * then coordinates.
 */
package re.notifica.geo.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class FetchRegionsResponse_Region_AdvancedGeometryJsonAdapter(moshi: Moshi) :
    JsonAdapter<FetchRegionsResponse.Region.AdvancedGeometry>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "coordinates")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Built from nested parameterized types so Moshi can resolve an adapter for
     * List<List<List<Double>>>; Double's object type is used because a generic list holds boxed
     * values. For example, [[[1.0, 2.0], [3.0, 4.0]]] is one outer list holding one list of two
     * two-element lists.
     */
    private val listOfListOfListOfDoubleAdapter:
            JsonAdapter<List<List<List<Double>>>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    Types.newParameterizedType(List::class.java, Types.newParameterizedType(
                            List::class.java, Double::class.javaObjectType))), emptySet(),
                    "coordinates")

    override fun toString(): String {
        return buildString(66) {
            append("GeneratedJsonAdapter(").append("FetchRegionsResponse.Region.AdvancedGeometry").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): FetchRegionsResponse.Region.AdvancedGeometry {
        reader.beginObject()
        var type: String? = null
        var coordinates: List<List<List<Double>>>? = null
        while (reader.hasNext()) {
            // Index 0 is type and 1 is coordinates, following the order in options; -1 covers
            // every other key.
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
                    coordinates = listOfListOfListOfDoubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "coordinates", "coordinates", reader)

                }

            }
        }
        reader.endObject()

        // Absent keys are caught only here, after endObject; e.g. {"type": "x"} reaches this point
        // and fails on coordinates.
        type = type ?: throw Util.missingProperty("type", "type", reader)
        coordinates = coordinates ?: throw Util.missingProperty("coordinates", "coordinates",
                reader)

        return FetchRegionsResponse.Region.AdvancedGeometry(
            type = type,
            coordinates = coordinates
        )
    }

    override fun toJson(writer: JsonWriter, value_: FetchRegionsResponse.Region.AdvancedGeometry?) {
        // A null value cannot be written directly; the nullSafe wrapper is needed for that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("coordinates")
        listOfListOfListOfDoubleAdapter.toJson(writer, value_.coordinates)
        writer.endObject()
    }
}
