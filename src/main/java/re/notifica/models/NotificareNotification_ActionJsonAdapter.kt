/*
 * Converts NotificareNotification.Action objects to and from JSON objects with Moshi, delegating
 * each field to an adapter built once in the constructor. fromJson collects matched keys into
 * nullable locals and skips unknown ones. When the object ends, it builds the Action through its
 * regular constructor, passing every property explicitly with no mask of defaults. toJson writes
 * all seven properties in a fixed order.
 */
package re.notifica.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class NotificareNotification_ActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificareNotification.Action>() {
    /**
     * The position of each key here is the index selectName returns, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "label", "target",
        "camera", "keyboard", "destructive", "icon")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "target")

    /**
     * Serves camera and keyboard, which must both be present and non-null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "camera")

    /**
     * Typed as Boolean? so that destructive may be read and written as null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java,
        emptySet(), "destructive")

    /**
     * Delegates to whatever adapter this Moshi instance provides for Icon; JSON null yields a null
     * icon.
     */
    private val nullableIconAdapter: JsonAdapter<NotificareNotification.Action.Icon?> =
        moshi.adapter(NotificareNotification.Action.Icon::class.java, emptySet(), "icon")

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("NotificareNotification.Action").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareNotification.Action {
        var localType: String? = null
        var label: String? = null
        var target: String? = null
        // camera and keyboard are held as Boolean? so that an absent key stays null and is
        // reported by missingProperty instead of turning into false.
        var camera: Boolean? = null
        var keyboard: Boolean? = null
        var destructive: Boolean? = null
        var icon: NotificareNotification.Action.Icon? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unmatched names are left unread by selectName, so the name and its value are
                    // both skipped to move past unknown keys.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> localType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
                    "label", reader)
                2 -> target = nullableStringAdapter.fromJson(reader)
                3 -> camera = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("camera",
                    "camera", reader)
                4 -> keyboard = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("keyboard", "keyboard", reader)
                5 -> destructive = nullableBooleanAdapter.fromJson(reader)
                6 -> icon = nullableIconAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // type, label, camera and keyboard are required and throw missingProperty here when
        // absent, while target, destructive and icon simply stay null.
        return NotificareNotification.Action(
            type = localType ?: throw Util.missingProperty("type", "type", reader),
            label = label ?: throw Util.missingProperty("label", "label", reader),
            target = target,
            camera = camera ?: throw Util.missingProperty("camera", "camera", reader),
            keyboard = keyboard ?: throw Util.missingProperty("keyboard", "keyboard", reader),
            destructive = destructive,
            icon = icon
        )
    }

    /**
     * target, destructive and icon go through nullable adapters, so a null property is handed to
     * the writer as null rather than rejected.
     */
    override fun toJson(writer: JsonWriter, value_: NotificareNotification.Action?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("target")
        nullableStringAdapter.toJson(writer, value_.target)
        writer.name("camera")
        booleanAdapter.toJson(writer, value_.camera)
        writer.name("keyboard")
        booleanAdapter.toJson(writer, value_.keyboard)
        writer.name("destructive")
        nullableBooleanAdapter.toJson(writer, value_.destructive)
        writer.name("icon")
        nullableIconAdapter.toJson(writer, value_.icon)
        writer.endObject()
    }
}
