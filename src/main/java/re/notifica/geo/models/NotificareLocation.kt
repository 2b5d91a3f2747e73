/*
 * Converts NotificareLocation values to and from org.json JSONObject by passing them through a
 * JSON string and the Moshi adapter that Notificare.moshi resolves; the adapter is looked up again
 * on every access.
 */
package re.notifica.geo.models

import com.squareup.moshi.JsonAdapter
import org.json.JSONObject
import re.notifica.Notificare
import re.notifica.internal.moshi

public val NotificareLocation.Companion.adapter: JsonAdapter<NotificareLocation>
    get() = Notificare.moshi.adapter(NotificareLocation::class.java)

public fun NotificareLocation.Companion.fromJson(json: JSONObject): NotificareLocation =
    requireNotNull(adapter.fromJson(json.toString()))

public fun NotificareLocation.toJson(): JSONObject = JSONObject(NotificareLocation.adapter.toJson(this))
