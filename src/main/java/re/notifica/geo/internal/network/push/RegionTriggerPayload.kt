/*
 * Carries a device ID and a region value, serialized to JSON through Moshi.
 */
package re.notifica.geo.internal.network.push

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RegionTriggerPayload(
    val deviceID: String,
    val region: String,
)
