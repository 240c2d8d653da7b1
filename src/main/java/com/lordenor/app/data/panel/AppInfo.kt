package com.lordenor.app.data.panel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Versão do app e URL do APK. */
@Serializable
data class AppInfo(
    val version: String = "",
    @SerialName("apk_url") val apkUrl: String = ""
)
