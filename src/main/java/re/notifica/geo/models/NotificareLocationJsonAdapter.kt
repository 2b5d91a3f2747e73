/*
 * Reads and writes a NotificareLocation as a flat JSON object with eight fields: seven doubles and
 * a Date timestamp. fromJson matches each incoming name to an index in the options table and
 * stores the value in a nullable local. It builds the object only after endObject, and only if
 * every field was present. toJson writes the same eight names in a fixed order. Both directions
 * share the two delegate adapters, which are resolved once from the Moshi instance when the
 * adapter is constructed.
 */
package re.notifica.geo.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

public class NotificareLocationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotificareLocation>() {
    /**
     * The position of each name here is the index that selectName returns. The when branches in
     * fromJson depend on this order, so any reordering must change both together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("latitude",
            "longitude",
            "altitude",
            "course",
            "speed",
            "horizontalAccuracy",
            "verticalAccuracy",
            "timestamp")

    /**
     * This single primitive double adapter is used for all seven numeric fields, even though it is
     * requested under the latitude name.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "latitude")

    /**
     * This class sets no date format, so timestamps are read and written in whatever form the Date
     * adapter from Moshi uses.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "timestamp")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("NotificareLocation").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareLocation {
        // Every field starts as null so that an absent key can be told apart from a real value. If
        // a key is repeated, the later value wins: latitude entries of 1.0 and then 2.0 leave 2.0.
        var latitude: Double? = null
        var longitude: Double? = null
        var altitude: Double? = null
        var course: Double? = null
        var speed: Double? = null
        var horizontalAccuracy: Double? = null
        var verticalAccuracy: Double? = null
        var timestamp: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for any field throws a JsonDataException at once
                    // instead of being treated as a missing field.
                    latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "latitude", "latitude", reader)
                }
                1 -> {
                    longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "longitude", "longitude", reader)
                }
                2 -> {
                    altitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "altitude", "altitude", reader)
                }
                3 -> {
                    course = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("course",
                        "course", reader)
                }
                4 -> {
                    speed = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speed",
                        "speed", reader)
                }
                5 -> {
                    horizontalAccuracy = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "horizontalAccuracy", "horizontalAccuracy", reader)
                }
                6 -> {
                    verticalAccuracy = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "verticalAccuracy", "verticalAccuracy", reader)
                }
                7 -> {
                    timestamp = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value has to be consumed as well as the name, so that the next hasNext
                    // call starts at the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any field that was never seen throws a missing-property JsonDataException. The checks
        // run in parameter order, so an object lacking both course and speed reports course.
        return NotificareLocation(
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            altitude = altitude ?: throw Util.missingProperty("altitude", "altitude", reader),
            course = course ?: throw Util.missingProperty("course", "course", reader),
            speed = speed ?: throw Util.missingProperty("speed", "speed", reader),
            horizontalAccuracy = horizontalAccuracy ?: throw Util.missingProperty("horizontalAccuracy", "horizontalAccuracy", reader),
            verticalAccuracy = verticalAccuracy ?: throw Util.missingProperty("verticalAccuracy", "verticalAccuracy", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: NotificareLocation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output order is always latitude through verticalAccuracy and then timestamp, whatever
        // order the keys had when the value was read.
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("altitude")
        doubleAdapter.toJson(writer, value_.altitude)
        writer.name("course")
        doubleAdapter.toJson(writer, value_.course)
        writer.name("speed")
        doubleAdapter.toJson(writer, value_.speed)
        writer.name("horizontalAccuracy")
        doubleAdapter.toJson(writer, value_.horizontalAccuracy)
        writer.name("verticalAccuracy")
        doubleAdapter.toJson(writer, value_.verticalAccuracy)
        writer.name("timestamp")
        dateAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
