/*
 * Converts NotificareApplication.InboxConfig to and from a JSON object with three boolean keys for
 * Moshi. fromJson reads the keys in any order and clears one bit of a mask for each key it sees.
 * The mask then chooses between the plain constructor and a defaults constructor that is found by
 * reflection once and cached in constructorRef. toJson always writes all three keys.
 */
package re.notifica.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class NotificareApplication_InboxConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificareApplication.InboxConfig>() {
    /**
     * The index order is what the when branches in fromJson rely on: 0 is useInbox, 1 is
     * useUserInbox and 2 is autoBadge.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("useInbox",
        "useUserInbox",
        "autoBadge")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "useInbox")

    @Volatile
    private var constructorRef: Constructor<NotificareApplication.InboxConfig>? = null

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("NotificareApplication.InboxConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareApplication.InboxConfig {
        // If a key is absent, its mask bit stays set, so the defaults constructor ignores this
        // false and uses the property's declared default.
        var useInbox: Boolean? = false
        var useUserInbox: Boolean? = false
        var autoBadge: Boolean? = false

        // Starts with all bits set. Reading useInbox, useUserInbox or autoBadge clears bit 0, 1 or
        // 2, and a duplicate key clears the same bit again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected because the property is a non-null Boolean.
                    useInbox = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("useInbox", "useInbox", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    useUserInbox = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("useUserInbox", "useUserInbox", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    autoBadge = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("autoBadge", "autoBadge", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with all keys read, -1 with bits 0 to 2 cleared is 0xfffffff8, so the plain
        // constructor runs. With only useInbox read, the mask is 0xfffffffe, and the other two
        // fields get their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return NotificareApplication.InboxConfig(
                useInbox = useInbox,
                useUserInbox = useUserInbox,
                autoBadge = autoBadge
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<NotificareApplication.InboxConfig> =
                this.constructorRef ?:
                        NotificareApplication.InboxConfig::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Arguments match the synthetic constructor: the three values, then the mask, then
            // null for the marker parameter.
            return localConstructor.newInstance(
                useInbox,
                useUserInbox,
                autoBadge,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every key in a fixed order, including default values; a null value must go through a
     * nullSafe() wrapper instead.
     */
    override fun toJson(writer: JsonWriter, value_: NotificareApplication.InboxConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("useInbox")
        booleanAdapter.toJson(writer, value_.useInbox)
        writer.name("useUserInbox")
        booleanAdapter.toJson(writer, value_.useUserInbox)
        writer.name("autoBadge")
        booleanAdapter.toJson(writer, value_.autoBadge)
        writer.endObject()
    }
}
