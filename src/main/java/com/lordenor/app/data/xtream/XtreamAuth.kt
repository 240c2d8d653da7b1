/*
 * Wraps the user_info field; when it is absent, deserialization falls back to a default
 * XtreamUserInfo.
 */
package com.lordenor.app.data.xtream

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamAuth(
    @SerialName("user_info") val userInfo: XtreamUserInfo = XtreamUserInfo(),
)
