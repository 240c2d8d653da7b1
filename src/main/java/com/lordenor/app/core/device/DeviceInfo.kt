/*
 * Supplies device facts: whether it behaves as a TV, a persistent identifier and a display name.
 */
package com.lordenor.app.core.device

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings

import java.util.UUID

object DeviceInfo {

    fun isTv(context: Context): Boolean {
        val uiMode = context.getSystemService(UiModeManager::class.java)
        if (uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
        val pm = context.packageManager
        // A device without a touchscreen counts as a TV even when its UI mode is not television.
        return !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }

    fun deviceId(context: Context): String {
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        // The cached id is returned first, so every later call gives the same value.
        prefs.getString("id", null)?.let { return it }
        val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null, blank or fixed excluded value yields a random "u-" id. Otherwise the id is "a-"
        // plus the raw value.
        val id = if (raw.isNullOrBlank() || raw == "9774d56d682e549c") "u-${UUID.randomUUID()}" else "a-$raw"
        prefs.edit().putString("id", id).apply()
        return id
    }

    /**
     * trim drops the space when a field is empty. The result is capped at 120 characters.
     */
    fun deviceName(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(120)
}
