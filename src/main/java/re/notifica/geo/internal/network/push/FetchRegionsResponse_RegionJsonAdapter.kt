/*
 * Converts between JSON objects and FetchRegionsResponse.Region values for Moshi. The constructor
 * resolves one delegate adapter per field type from the supplied Moshi instance. fromJson matches
 * each key against a fixed option table and hands its value to the matching delegate. The six
 * required fields (_id, name, geometry, distance, timezone, timeZoneOffset) are checked twice: an
 * explicit JSON null fails as soon as it is read, and an absent key fails only after the object
 * closes. toJson writes all ten properties in one fixed order.
 */
package re.notifica.geo.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FetchRegionsResponse_RegionJsonAdapter(moshi: Moshi) :
    JsonAdapter<FetchRegionsResponse.Region>() {
    /**
     * The index that selectName returns is the position in this list, so the when branches in
     * fromJson depend on this exact order; inserting a name here shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_id", "name",
            "description", "referenceKey", "geometry", "advancedGeometry", "major", "distance",
            "timezone", "timeZoneOffset")

    /**
     * Shared by _id, name and timezone; a null read through it is rejected in fromJson rather than
     * by the adapter itself.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "_id")

    /**
     * Used for description and referenceKey, which may be null or absent and then stay null in the
     * result.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "description")

    private val geometryAdapter: JsonAdapter<FetchRegionsResponse.Region.Geometry> =
            moshi.adapter(FetchRegionsResponse.Region.Geometry::class.java, emptySet(), "geometry")

    private val nullableAdvancedGeometryAdapter:
            JsonAdapter<FetchRegionsResponse.Region.AdvancedGeometry?> =
            moshi.adapter(FetchRegionsResponse.Region.AdvancedGeometry::class.java, emptySet(),
                    "advancedGeometry")

    /**
     * Uses the boxed Int type so that a JSON null for major comes back as null, unlike intAdapter
     * below, which uses the primitive type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "major")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "distance")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "timeZoneOffset")

    override fun toString(): String {
        return buildString(49) {
            append("GeneratedJsonAdapter(").append("FetchRegionsResponse.Region").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): FetchRegionsResponse.Region {
        reader.beginObject()
        // Each field starts as null, so after the loop a null required field means its key never
        // appeared.
        var _id: String? = null
        var name: String? = null
        var description: String? = null
        var referenceKey: String? = null
        var geometry: FetchRegionsResponse.Region.Geometry? = null
        var advancedGeometry: FetchRegionsResponse.Region.AdvancedGeometry? = null
        var major: Int? = null
        var distance: Double? = null
        var timezone: String? = null
        var timeZoneOffset: Int? = null
        while (reader.hasNext()) {
            // Returns -1 for any name not in options; such keys are skipped together with their
            // values, so extra fields in the payload do not stop parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A key that is present but null fails here with the reader's path, e.g.
                    // {"_id": null}, instead of waiting for the missing-property check.
                    _id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("_id", "_id",
                            reader)
                }

                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }

                2 -> {
                    description = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    referenceKey = nullableStringAdapter.fromJson(reader)

                }

                4 -> {
                    geometry = geometryAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "geometry", "geometry", reader)

                }

                5 -> {
                    advancedGeometry = nullableAdvancedGeometryAdapter.fromJson(reader)
                }

                6 -> {
                    major = nullableIntAdapter.fromJson(reader)
                }

                7 -> {
                    distance = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "distance", "distance", reader)

                }

                8 -> {
                    timezone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "timezone", "timezone", reader)

                }

                9 -> {
                    timeZoneOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "timeZoneOffset", "timeZoneOffset", reader)

                }

            }
        }
        reader.endObject()

        // These checks run only after endObject, so the whole object is consumed first; an object
        // lacking timeZoneOffset gets through the loop and fails here.
        _id = _id ?: throw Util.missingProperty("_id", "_id", reader)
        name = name ?: throw Util.missingProperty("name", "name", reader)
        geometry = geometry ?: throw Util.missingProperty("geometry", "geometry", reader)
        distance = distance ?: throw Util.missingProperty("distance", "distance", reader)
        timezone = timezone ?: throw Util.missingProperty("timezone", "timezone", reader)
        timeZoneOffset = timeZoneOffset ?: throw Util.missingProperty("timeZoneOffset",
                "timeZoneOffset", reader)

        // Optional fields that never appeared are passed as null, so description, referenceKey,
        // advancedGeometry and major are null when absent.
        return FetchRegionsResponse.Region(
            _id = _id,
            name = name,
            description = description,
            referenceKey = referenceKey,
            geometry = geometry,
            advancedGeometry = advancedGeometry,
            major = major,
            distance = distance,
            timezone = timezone,
            timeZoneOffset = timeZoneOffset
        )
    }

    override fun toJson(writer: JsonWriter, value_: FetchRegionsResponse.Region?) {
        // This adapter cannot write a null Region; callers must use the nullSafe wrapper to get a
        // JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_id")
        stringAdapter.toJson(writer, value_._id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        // Nullable properties go through the nullable delegates, so a null value here is handed to
        // the writer rather than rejected.
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("referenceKey")
        nullableStringAdapter.toJson(writer, value_.referenceKey)
        writer.name("geometry")
        geometryAdapter.toJson(writer, value_.geometry)
        writer.name("advancedGeometry")
        nullableAdvancedGeometryAdapter.toJson(writer, value_.advancedGeometry)
        writer.name("major")
        nullableIntAdapter.toJson(writer, value_.major)
        writer.name("distance")
        doubleAdapter.toJson(writer, value_.distance)
        writer.name("timezone")
        stringAdapter.toJson(writer, value_.timezone)
        writer.name("timeZoneOffset")
        intAdapter.toJson(writer, value_.timeZoneOffset)
        writer.endObject()
    }
}
