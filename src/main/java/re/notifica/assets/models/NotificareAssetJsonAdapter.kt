/*
 * Converts between JSON objects and NotificareAsset values through Moshi, using field adapters
 * obtained from the given Moshi instance at construction. Reading walks the object's names, keeps
 * each recognised value in a local and skips unknown names. It then builds the asset with the
 * primary constructor, or, when "extra" was absent, with a cached reflective constructor that
 * takes a bit mask of omitted parameters. Writing emits all seven fields in a fixed order. The
 * title must be present and non-null, and "extra" must be non-null when present.
 */
package re.notifica.assets.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificareAssetJsonAdapter(moshi: Moshi) : JsonAdapter<NotificareAsset>() {
    /**
     * Each name's position here is the index selectName returns in fromJson, so reordering this
     * list means renumbering the when branches.
     */
    private val options = JsonReader.Options.of(
        "title",
        "description",
        "key",
        "url",
        "button",
        "metaData",
        "extra",
    )

    /**
     * Used only for the required title; fromJson turns a JSON null read through it into an
     * unexpectedNull error.
     */
    private val stringAdapter = moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * Shared by description, key and url, whose JSON nulls are kept as null.
     */
    private val nullableStringAdapter = moshi.adapter(String::class.java, emptySet(),
        "description")

    private val nullableButtonAdapter = moshi.adapter(NotificareAsset.Button::class.java,
        emptySet(), "button")

    private val nullableMetaDataAdapter = moshi.adapter(NotificareAsset.MetaData::class.java,
        emptySet(), "metaData")

    private val mapOfStringAnyAdapter = moshi.adapter<Map<String, Any>>(Types.newParameterizedType(
        Map::class.java, String::class.java, Any::class.java), emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<NotificareAsset>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("NotificareAsset").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificareAsset {
        var title: String? = null
        var description: String? = null
        var key: String? = null
        var url: String? = null
        var button: NotificareAsset.Button? = null
        var metaData: NotificareAsset.MetaData? = null
        var extra: Map<String, Any>? = null
        // Bit 6 is cleared once "extra" has been read; otherwise its default value is used.
        var mask: Int = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            // Unmatched names return -1; their values are skipped so extra fields in a payload do
            // not fail the read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null title throws here, while a missing title is only caught
                    // after the loop.
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                }
                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    key = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    url = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    button = nullableButtonAdapter.fromJson(reader)
                }
                5 -> {
                    metaData = nullableMetaDataAdapter.fromJson(reader)
                }
                6 -> {
                    // A null "extra" is rejected, but an absent one leaves bit 6 set so the
                    // constructor's default is used.
                    extra = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("extra", "extra", reader)
                    mask = (0x00000040).inv() and mask
                }
            }
        }
        reader.endObject()
        // With "extra":{} the mask becomes 0xffffffff and not 0x40 = 0xffffffbf, so every
        // parameter is known and extra!! cannot fail; with only {"title":"A"} the mask stays
        // 0xffffffff and the else branch runs.
        return if (mask == 0xffffffbf.toInt()) {
            NotificareAsset(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                description = description,
                key = key,
                url = url,
                button = button,
                metaData = metaData,
                extra = extra!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<NotificareAsset> = this.constructorRef ?:
                    (NotificareAsset::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, NotificareAsset.Button::class.java, NotificareAsset.MetaData::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
            localConstructor.newInstance(
                title ?: throw Util.missingProperty("title", "title", reader),
                description,
                key,
                url,
                button,
                metaData,
                extra,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: NotificareAsset?) {
        // Only non-null values are accepted; nullable callers must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written in the same order as options, and null values are still handed to the
        // nullable adapters.
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("key")
        nullableStringAdapter.toJson(writer, value_.key)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("button")
        nullableButtonAdapter.toJson(writer, value_.button)
        writer.name("metaData")
        nullableMetaDataAdapter.toJson(writer, value_.metaData)
        writer.name("extra")
        mapOfStringAnyAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }
}
