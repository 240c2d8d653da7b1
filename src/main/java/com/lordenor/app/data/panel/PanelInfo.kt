/*
 * Models version fields and an APK URL read from JSON.
 */
package com.lordenor.app.data.panel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as empty strings, and the version code decodes as 0.
 */
@Serializable
data class PanelInfo(
    @SerialName("app_version") val appVersion: String = "",
    @SerialName("app_version_code") val appVersionCode: Int = 0,
    @SerialName("apk_url") val apkUrl: String = "",
)
