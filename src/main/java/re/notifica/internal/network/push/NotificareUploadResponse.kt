/*
 * Holds one non-null filename string, which its Moshi adapter reads and writes.
 */
package re.notifica.internal.network.push

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificareUploadResponse(
    public val filename: String,
)
