/*
 * Converts NotificareNotification objects to and from JSON objects with Moshi, using one delegate
 * adapter per field type, each built once in the constructor. fromJson walks the object's keys
 * through a fixed name table and keeps each value in a local. It also records, in a bitmask, which
 * constructor parameters that have defaults were supplied. It then either calls the constructor
 * directly or, when any of those values is absent, calls the Kotlin synthetic defaults constructor
 * through reflection. toJson writes all eleven properties in a fixed order, and the reflected
 * constructor is cached in a volatile field shared by all calls.
 */
package re.notifica.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class NotificareNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificareNotification>() {
    /**
     * The position of each key here is the index selectName returns, so the numbers in fromJson's
     * when branches must stay aligned with this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "partial", "type",
        "time", "title", "subtitle", "message", "content", "actions", "attachments", "extra")

    /**
     * Shared by the three non-null string properties id, type and message.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "partial")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "time")

    /**
     * Same String type as stringAdapter, but it serves title and subtitle, which may be null both
     * when read and when written.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "title")

    private val listOfContentAdapter: JsonAdapter<List<NotificareNotification.Content>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            NotificareNotification.Content::class.java), emptySet(), "content")

    private val listOfActionAdapter: JsonAdapter<List<NotificareNotification.Action>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            NotificareNotification.Action::class.java), emptySet(), "actions")

    private val listOfAttachmentAdapter: JsonAdapter<List<NotificareNotification.Attachment>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            NotificareNotification.Attachment::class.java), emptySet(), "attachments")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<NotificareNotification>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("NotificareNotification").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareNotification {
        // Starts as false, but when the key is absent bit 1 of mask0 stays set, so the defaults
        // constructor uses partial's declared default rather than this value.
        var localPartial = false
        reader.beginObject()
        // All bits set means every defaulted parameter still takes its default. A bit is cleared
        // when the JSON supplies the value at that constructor position: partial is bit 1, content
        // 7, actions 8, attachments 9 and extra 10.
        var mask0 = -1
        // Required values start as null so that a key absent from the JSON can be detected and
        // reported by missingProperty after the loop.
        var id: String? = null
        var type: String? = null
        var time: Date? = null
        var title: String? = null
        var subtitle: String? = null
        var message: String? = null
        var content: List<NotificareNotification.Content>? = null
        var actions: List<NotificareNotification.Action>? = null
        var attachments: List<NotificareNotification.Attachment>? = null
        var extra: Map<String, Any>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // must be skipped; unknown keys are therefore ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // A present key holding JSON null fails here with unexpectedNull, while an absent
                // key fails after the loop with missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                    "id", reader)
                1 -> {
                    localPartial = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("partial", "partial", reader)
                    // Clears bit 1 (0x2) to mark partial as supplied.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                3 -> time = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                    "time", reader)
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> subtitle = nullableStringAdapter.fromJson(reader)
                6 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                    "message", reader)
                7 -> {
                    content = listOfContentAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("content", "content", reader)
                    // Clears bit 7 (0x80); the next branches clear bits 8, 9 and 10 in the same
                    // way.
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    actions = listOfActionAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("actions", "actions", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    attachments = listOfAttachmentAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("attachments", "attachments", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    extra = mapOfStringAnyAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("extra", "extra", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffff87d is -1 with exactly bits 1, 7, 8, 9 and 10 cleared (0x782), so equality means
        // all five defaulted properties arrived. The casts below hold because each of those bits
        // is cleared only right after a non-null assignment. For example, JSON carrying only
        // partial and content gives 0xffffff7d, which fails this test, so actions, attachments and
        // extra take their defaults.
        if (mask0 == 0xfffff87d.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return NotificareNotification(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                partial = localPartial,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                time = time ?: throw Util.missingProperty("time", "time", reader),
                title = title,
                subtitle = subtitle,
                message = message ?: throw Util.missingProperty("message", "message", reader),
                content = content as List<NotificareNotification.Content>,
                actions = actions as List<NotificareNotification.Action>,
                attachments = attachments as List<NotificareNotification.Attachment>,
                extra = extra as Map<String, Any>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<NotificareNotification> = this.constructorRef ?:
            NotificareNotification::class.java.getDeclaredConstructor(String::class.java,
                Boolean::class.javaPrimitiveType, String::class.java, Date::class.java,
                String::class.java, String::class.java, String::class.java, List::class.java,
                List::class.java, List::class.java, Map::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the reflected signature: the eleven properties in declaration
            // order, then mask0, whose set bits select defaults, then null for the marker
            // parameter. Nulls passed for absent lists or the map are replaced by their defaults
            // because their bits are still set.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                localPartial,
                type ?: throw Util.missingProperty("type", "type", reader),
                time ?: throw Util.missingProperty("time", "time", reader),
                title,
                subtitle,
                message ?: throw Util.missingProperty("message", "message", reader),
                content,
                actions,
                attachments,
                extra,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property under the same key names that fromJson matches, with title and
     * subtitle going through the nullable adapter.
     */
    override fun toJson(writer: JsonWriter, value_: NotificareNotification?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("partial")
        booleanAdapter.toJson(writer, value_.partial)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("time")
        dateAdapter.toJson(writer, value_.time)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("content")
        listOfContentAdapter.toJson(writer, value_.content)
        writer.name("actions")
        listOfActionAdapter.toJson(writer, value_.actions)
        writer.name("attachments")
        listOfAttachmentAdapter.toJson(writer, value_.attachments)
        writer.name("extra")
        mapOfStringAnyAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }
}
