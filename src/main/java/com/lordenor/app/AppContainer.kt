/*
 * Builds the app's long-lived objects once from the application context and wires one shared HTTP
 * transport into the panel, Xtream and update clients. The session, profile and progress stores
 * are chained through lambdas: the profile store reads the customer name from the stored session,
 * and progress reads the active profile id at each call. Favourites stores are created on demand
 * per profile and kind, then cached in a map. The bar colours are set up only after every property
 * above has been built.
 */
package com.lordenor.app

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import androidx.media3.common.util.UnstableApi
import com.lordenor.app.core.brand.BarColors
import com.lordenor.app.core.device.DeviceInfo
import com.lordenor.app.core.net.NetworkMonitor
import com.lordenor.app.data.http.OkHttpTransport
import com.lordenor.app.data.panel.PanelApi
import com.lordenor.app.data.panel.PayloadCrypto
import com.lordenor.app.data.profile.PrefsProfileStorage
import com.lordenor.app.data.profile.ProfileStore
import com.lordenor.app.data.progress.PrefsFavoritesStore
import com.lordenor.app.data.progress.PrefsProgressStore
import com.lordenor.app.data.progress.ProfileScopedProgressStore
import com.lordenor.app.data.session.PrefsSessionStore
import com.lordenor.app.data.xtream.ServerSelector
import com.lordenor.app.data.xtream.XtreamApi
import com.lordenor.app.data.xtream.XtreamSource
import com.lordenor.app.domain.ActivationManager
import com.lordenor.app.ui.home.HomeArtworkRepository
import com.lordenor.app.ui.home.HomeBackgroundStore
import com.lordenor.app.ui.home.HomeLayoutStore
import com.lordenor.app.ui.player.SharedPlayer
import com.lordenor.app.update.ApkInstaller
import com.lordenor.app.update.UpdateManager
import java.io.File

/** Builds the app's parts once and joins them. */
@androidx.annotation.OptIn(UnstableApi::class)
class AppContainer(context: Context) {
    /**
     * The application context is kept, not the one passed in, so this container never holds on to
     * an Activity.
     */
    private val app = context.applicationContext
    private val http = OkHttpTransport(OkHttpTransport.defaultClient())
    private val sessions = PrefsSessionStore(app)
    /**
     * The panel address and payload key come from string resources. The panel shares the one
     * transport with the Xtream and update clients.
     */
    private val panel = PanelApi(
        app.getString(R.string.panel_url), http, PayloadCrypto(app.getString(R.string.panel_payload_key)),
    )

    val xtream: XtreamSource = XtreamApi(http)
    val activation = ActivationManager(
        panel, ServerSelector(xtream), sessions, DeviceInfo.deviceId(app), DeviceInfo.deviceName(),
    )
    /**
     * The lambda reads the session at each call. With no stored session, the name falls back to an
     * empty string.
     */
    val profiles = ProfileStore(PrefsProfileStorage(app)) { sessions.load()?.data?.customerName.orEmpty() }
    val progress = ProfileScopedProgressStore(PrefsProgressStore(app)) { profiles.active.value }

    // Favourites are profile-scoped the way progress is: profile 0 keeps the bare kind.
    private val favorites = mutableMapOf<String, PrefsFavoritesStore>()
    /**
     * Builds the key from the profile active at call time, for example profile 3 and "movies" give
     * "p3|movies". The map then hands back the same store for every later call with that key.
     */
    private fun favoritesOf(kind: String): PrefsFavoritesStore {
        val p = profiles.active.value
        val key = if (p == 0) kind else "p$p|$kind"
        return favorites.getOrPut(key) { PrefsFavoritesStore(app, key) }
    }
    /**
     * These are getters, not stored values. A caller that keeps the returned store keeps the old
     * profile's favourites after a profile switch.
     */
    val liveFavorites get() = favoritesOf("live")
    val movieFavorites get() = favoritesOf("movies")
    val seriesFavorites get() = favoritesOf("series")

    val homeBackground = HomeBackgroundStore(app)
    val homeLayout = HomeLayoutStore(app)
    val homeArt = HomeArtworkRepository(app, xtream)
    val player = SharedPlayer(app)
    val network = NetworkMonitor(app)
    /**
     * The installed version code is read once, here, from the package manager. Downloads go to an
     * "updates" folder under the cache directory.
     */
    val updates = UpdateManager(
        panel, http, File(app.cacheDir, "updates"),
        app.getSharedPreferences("update", Context.MODE_PRIVATE),
        PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0)),
    )
    val installer = ApkInstaller(app)

    fun isTv(): Boolean = DeviceInfo.isTv(app)

    /**
     * Property initializers run in declaration order before this block, so every store already
     * exists when the bar colours are set up.
     */
    init {
        BarColors.init(app)
    }
}
