/*
 * Converts between a JSON notification object and Notification, reading eleven keys whose
 * positions in options choose the when branch in fromJson and handing each value to a
 * type-specific adapter fetched from Moshi once per adapter instance. While reading, mask0 tracks
 * which of the five properties with defaults (partial, content, actions, attachments, extra) were
 * seen. If all five were seen, the constructor is called directly. Otherwise a constructor taking
 * the mask is found by reflection, cached in constructorRef and given the mask, so unseen
 * properties get their defaults. toJson writes the properties back under the same keys, with id
 * written as _id.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import re.notifica.internal.network.push.NotificationResponse.Notification
import re.notifica.internal.network.push.NotificationResponse.Notification.Action
import re.notifica.models.NotificareNotification.Attachment
import re.notifica.models.NotificareNotification.Content
import java.lang.reflect.Constructor
import java.util.Date

internal class NotificationResponse_NotificationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Notification>() {
    /**
     * Order matters: a key's index here is the number selectName returns and the branch taken in
     * fromJson, so inserting or reordering keys shifts every branch after it. Note that "_id"
     * feeds the property id.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "_id",
            "partial",
            "type",
            "time",
            "title",
            "subtitle",
            "message",
            "content",
            "actions",
            "attachments",
            "extra",
        )

    /**
     * Shared by id, type and message, and a null result from it is turned into an unexpectedNull
     * exception at each call site.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "partial")

    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter<Date>(Date::class.java, emptySet(), "time")

    /**
     * Same Java type as stringAdapter, but its results are stored without a null check, so title
     * and subtitle may end up null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "title")

    private val listOfContentAdapter: JsonAdapter<List<Content>> =
        moshi.adapter<List<Content>>(
            Types.newParameterizedType(
                List::class.java,
                Content::class.java,
            ),
            emptySet(),
            "content",
        )

    private val listOfActionAdapter: JsonAdapter<List<Action>> =
        moshi.adapter<List<Action>>(
            Types.newParameterizedType(
                List::class.java,
                Action::class.java,
            ),
            emptySet(),
            "actions",
        )

    private val listOfAttachmentAdapter: JsonAdapter<List<Attachment>> =
        moshi.adapter<List<Attachment>>(
            Types.newParameterizedType(
                List::class.java,
                Attachment::class.java,
            ),
            emptySet(),
            "attachments",
        )

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter<Map<String, Any>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java,
            ),
            emptySet(),
            "extra",
        )

    override fun toString(): String = "GeneratedJsonAdapter(NotificationResponse.Notification)"

    /**
     * Filled on the first fromJson call that needs defaults and reused afterwards. Volatile makes
     * a stored constructor visible to other threads, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Notification>? = null

    override fun fromJson(reader: JsonReader): Notification {
        reader.beginObject()
        // Starts with every bit set. Bit i stands for constructor parameter i, and a set bit means
        // "not read, use the default", so each defaulted property clears its own bit once read.
        var mask0 = -1
        var id: String? = null
        // Only a placeholder for the primitive. If partial is absent, bit 1 stays set and the
        // constructor's default replaces whatever is passed.
        var partial = false
        var type: String? = null
        var time: Date? = null
        var title: String? = null
        var subtitle: String? = null
        var message: String? = null
        var content: List<Content>? = null
        var actions: List<Action>? = null
        var attachments: List<Attachment>? = null
        var extra: Map<String, Any>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws unexpectedNull naming both the property and the JSON key,
                // while a missing _id is only caught after the loop.
                0 ->
                    id =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "id",
                                "_id",
                                reader,
                            )
                1 -> {
                    partial =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "partial",
                                "partial",
                                reader,
                            )
                    // Clears bit 1 (0x2), the position of partial among the constructor
                    // parameters.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 ->
                    type =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "type",
                                "type",
                                reader,
                            )
                3 ->
                    time =
                        dateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "time",
                                "time",
                                reader,
                            )
                // Title has no mask bit, so a JSON null and an absent key both leave it null.
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> subtitle = nullableStringAdapter.fromJson(reader)
                6 ->
                    message =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "message",
                                "message",
                                reader,
                            )
                7 -> {
                    content =
                        listOfContentAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "content",
                                "content",
                                reader,
                            )
                    // Clears bit 7 (0x80) for content. A repeated key just overwrites the value
                    // and clears the same bit again.
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    actions =
                        listOfActionAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "actions",
                                "actions",
                                reader,
                            )
                    // Clears bit 8 (0x100) for actions.
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    attachments =
                        listOfAttachmentAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "attachments",
                                "attachments",
                                reader,
                            )
                    // Clears bit 9 (0x200) for attachments.
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    extra =
                        mapOfStringAnyAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "extra",
                                "extra",
                                reader,
                            )
                    // Clears bit 10 (0x400) for extra.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // 0xfffff87d is -1 with bits 1, 7, 8, 9 and 10 cleared (0x782), so the check below holds
        // only when all five defaulted properties were read.
        reader.endObject()
        // All properties with default values were present.
        if (mask0 == 0xfffff87d.toInt()) {
            // Each of those bits is cleared only after a non-null value was stored, so the casts
            // of content, actions, attachments and extra cannot meet null here.
            return Notification(
                id =
                    id ?: throw Util.missingProperty(
                        "id",
                        "_id",
                        reader,
                    ),
                partial = partial,
                type =
                    type ?: throw Util.missingProperty(
                        "type",
                        "type",
                        reader,
                    ),
                time =
                    time ?: throw Util.missingProperty(
                        "time",
                        "time",
                        reader,
                    ),
                title = title,
                subtitle = subtitle,
                message =
                    message ?: throw Util.missingProperty(
                        "message",
                        "message",
                        reader,
                    ),
                content = content as List<Content>,
                actions = actions as List<Action>,
                attachments = attachments as List<Attachment>,
                extra = extra as Map<String, Any>,
            )
        } else {
            // Looks up the constructor Kotlin provides for default arguments: the eleven parameter
            // types followed by an Int mask and a marker parameter. The result is stored in
            // constructorRef so reflection runs once per adapter instance.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Notification> =
                constructorRef
                    ?: Notification::class.java.getDeclaredConstructor(
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        Date::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        List::class.java,
                        List::class.java,
                        List::class.java,
                        Map::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }
            // Example: if partial and content were read but actions, attachments and extra were
            // not, mask0 is 0xffffff7d, so bits 8 to 10 tell the constructor to use defaults for
            // those three and ignore the nulls passed for them. Required properties are still
            // checked, and the final null fills the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty(
                    "id",
                    "_id",
                    reader,
                ),
                partial,
                type ?: throw Util.missingProperty(
                    "type",
                    "type",
                    reader,
                ),
                time ?: throw Util.missingProperty(
                    "time",
                    "time",
                    reader,
                ),
                title,
                subtitle,
                message ?: throw Util.missingProperty(
                    "message",
                    "message",
                    reader,
                ),
                content,
                actions,
                attachments,
                extra,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Notification?,
    ) {
        // Null is rejected instead of written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The id property goes out under the key "_id", matching what fromJson reads.
        writer.name("_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("partial")
        booleanAdapter.toJson(writer, value_.partial)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("time")
        dateAdapter.toJson(writer, value_.time)
        writer.name("title")
        // Title and subtitle use the nullable adapter because they may hold null.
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
