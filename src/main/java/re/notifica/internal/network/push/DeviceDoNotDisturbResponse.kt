/*
 * Response body carrying a device's do-not-disturb setting, which may be null.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonClass
import re.notifica.models.NotificareDoNotDisturb

@JsonClass(generateAdapter = true)
data class DeviceDoNotDisturbResponse(
    val dnd: NotificareDoNotDisturb?,
)
