/*
 * Hosts the app's whole Compose UI in one activity. Every key and touch event is first reported to
 * the shared WatchGuard. onCreate builds a themed tree that shrinks text on TV, starts the guard
 * and update effects, and renders AppRoot. Inside AppRoot, a remembered Navigator holds the
 * current Screen, and AppScreens switches on it, wiring each destination to services from the
 * application's container; view models are keyed by session, and catalog and live lists also by
 * active profile. An update banner and the guard dialog draw over the screens, and LiveSection
 * swaps between a channel grid and an in-place player through local snapshot state.
 */
package com.lordenor.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.core.brand.TopTheme
import com.lordenor.app.core.guard.WatchGuard
import com.lordenor.app.data.session.Session
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.SeriesItem
import com.lordenor.app.data.xtream.VodItem
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.AppRoot
import com.lordenor.app.ui.AppViewModel
import com.lordenor.app.ui.GuardDialog
import com.lordenor.app.ui.StatusMessages
import com.lordenor.app.ui.home.HomeChoice
import com.lordenor.app.ui.home.HomeLayout
import com.lordenor.app.ui.home.HomeScreen
import com.lordenor.app.ui.home.LiveCardPreview
import com.lordenor.app.ui.home.WelcomeScreen
import com.lordenor.app.ui.live.LiveMobileScreen
import com.lordenor.app.ui.live.LiveTvScreen
import com.lordenor.app.ui.live.LiveViewModel
import com.lordenor.app.ui.nav.Navigator
import com.lordenor.app.ui.nav.Screen
import com.lordenor.app.ui.player.PlayerScreen
import com.lordenor.app.ui.player.VodPlayerScreen
import com.lordenor.app.ui.profile.ProfilesScreen
import com.lordenor.app.ui.settings.SettingsScreen
import com.lordenor.app.ui.settings.UpdateBanner
import com.lordenor.app.ui.vod.CatalogItem
import com.lordenor.app.ui.vod.CatalogKind
import com.lordenor.app.ui.vod.CatalogScreen
import com.lordenor.app.ui.vod.CatalogViewModel
import com.lordenor.app.ui.vod.MovieDetailScreen
import com.lordenor.app.ui.vod.MovieDetailViewModel
import com.lordenor.app.ui.vod.SeriesDetailScreen
import com.lordenor.app.ui.vod.SeriesDetailViewModel
import com.lordenor.app.update.UpdateState

class MainActivity : ComponentActivity() {

    /**
     * The same WatchGuard.shared instance for every activity; internal visibility lets other code
     * in this module reach it through the activity.
     */
    internal val guard = WatchGuard.shared

    /**
     * Every key event, including remote presses on TV, counts as activity for the guard; touch()
     * runs before super, so it is recorded even when a view consumes the event.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        guard.touch()
        return super.dispatchKeyEvent(event)
    }

    /**
     * Touch input is reported to the guard the same way as keys, before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        guard.touch()
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the application object to be TopApp; the container supplies every
        // service the screens use below.
        val container = (application as TopApp).container
        setContent {
            TopTheme {
                val density = LocalDensity.current
                // TV: text renders at 88% of its normal font scale.
                val tvDensity = if (container.isTv()) {
                    // Only fontScale changes, so sp text shrinks while dp sizes and layout stay
                    // the same; for example, a fontScale of 1.0 becomes 0.88, and 1.25 becomes
                    // 1.1.
                    Density(density.density, density.fontScale * 0.88f)
                } else density
                // Everything composed inside reads tvDensity as LocalDensity, including AppRoot,
                // the update banner and the guard dialog.
                CompositionLocalProvider(LocalDensity provides tvDensity) {
                // Keyed on Unit, so it runs once when this content first composes; a recreated
                // activity composes again and runs it again.
                LaunchedEffect(Unit) { container.profiles.wipeOnStartup() }
                // The State object itself is kept, not only its value, so handleShutdownPrompt can
                // read later prompt values while it runs instead of the one captured at launch.
                val promptState = guard.prompt.collectAsStateWithLifecycle()
                val guardPrompt by promptState
                // Keyed on the prompt value, so each distinct prompt is handled once; re-emitting
                // an equal value does not handle it again.
                LaunchedEffect(guardPrompt) { handleShutdownPrompt(this@MainActivity, container, promptState) }
                // Launched once and runs as long as this content stays composed; leaving
                // composition cancels it.
                LaunchedEffect(Unit) { tickGuard(this@MainActivity, container) }
                // GuardDialog is composed after AppRoot in this Box, so it draws above every
                // screen.
                Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                // Everything in this lambda uses the Session and AppViewModel that AppRoot passes
                // in.
                AppRoot(container) { session, model ->
                    // In-app navigation; the OS back button walks it.
                    val navigator = remember { Navigator() }

                    // The current screen drives three things: which destination AppScreens draws,
                    // whether back is intercepted, and whether the update banner may show.
                    val screen by navigator.current.collectAsStateWithLifecycle()
                    val updateState by container.updates.state.collectAsStateWithLifecycle()
                    // Holds the version code the viewer chose to postpone; it is compared with a
                    // Ready version's code to keep the banner hidden for that build only.
                    val dismissedCode by container.updates.dismissedCode
                        .collectAsStateWithLifecycle()

                    // Ask the update server as soon as the app is usable, then periodically.
                    LaunchedEffect(Unit) { startPeriodicUpdates(container) }

                    // Does nothing unless the update state is Ready. Checks run in order: verify
                    // the download, then the install permission, then install. A failed
                    // verification deletes the file and starts a new check, so an unverified file
                    // is never installed. A missing permission only opens its settings page, and
                    // the viewer has to tap install again afterwards.
                    val installUpdate: () -> Unit = {
                        val ready = updateState as? UpdateState.Ready
                        if (ready != null) {
                            // verify receives the expected version code along with the file, so a
                            // file that fails verification against that Ready version is
                            // discarded.
                            if (!container.installer.verify(ready.apk, ready.version.code)) {
                                // Download failed verification: discard it and check again.
                                ready.apk.delete()
                                container.updates.checkNow()
                            } else if (!container.installer.canInstall()) {
                                container.installer.openPermissionSettings()
                            } else {
                                container.installer.install(ready.apk)
                            }
                        }
                    }

                    // Enabled everywhere except Home and Welcome; on those two screens back is not
                    // intercepted, and the activity's default back behaviour applies.
                    BackHandler(enabled = screen !is Screen.Home && screen !is Screen.Welcome) {
                        navigator.back()
                    }

                    // A full-size Box, so the banner can be aligned to the bottom-end corner over
                    // whatever screen is drawn.
                    Box(Modifier.fillMaxSize()) {
                        AppScreens(screen, navigator, session, model, container, installUpdate)

                        // A newer build is ready: invite the viewer to update.
                        // Held back during VOD playback, on the welcome, profile
                        // and settings screens, and once dismissed for this version.
                        val ready = (updateState as? UpdateState.Ready)
                        // Only PlayVod hides the banner among playback screens; the in-place live
                        // player inside Screen.Live does not.
                        val hideOnPlayer = screen is Screen.PlayVod
                        val hideWhenAway = screen is Screen.Welcome ||
                            screen is Screen.Profiles || screen is Screen.Settings
                        // For example, if Ready carries code 42 and the viewer dismissed code 42,
                        // the banner stays hidden; a later Ready with code 43 shows it again.
                        if (ready != null &&
                            ready.version.code != dismissedCode &&
                            !hideOnPlayer && !hideWhenAway
                        ) {
                            // onLater only calls updates.dismiss(); the banner disappears once
                            // dismissedCode emits this version's code.
                            UpdateBanner(
                                version = ready.version,
                                onInstall = installUpdate,
                                onLater = { container.updates.dismiss() },
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .navigationBarsPadding()
                                    .padding(24.dp),
                            )
                        }

                    }
                }
                // Placed outside AppRoot's content lambda, so it does not depend on AppRoot
                // calling that lambda.
                GuardDialog(guardPrompt, guard)
                }
            }
            }
        }
    }

    /** Renders one in-app destination, wiring its dependencies. */
    @Composable
    private fun AppScreens(
        screen: Screen,
        navigator: Navigator,
        session: Session,
        model: AppViewModel,
        container: AppContainer,
        onInstallUpdate: () -> Unit,
    ) {
        val creds = session.credentials
        // Prefix of every view-model key below, so a different server or account code gets its own
        // view models instead of reusing another session's. For example, server "s" with code "9"
        // gives "s9".
        val sessionKey = "${session.server}${session.data.code}"
        // Callbacks only ever call navigator, and composing a branch never changes the screen.
        // Welcome and next-episode use replace, so back cannot return to the welcome page or step
        // through earlier episodes. Every other move uses go, except the profile pick, which calls
        // home().
        when (screen) {
            is Screen.Welcome -> WelcomeScreen(
                customerName = session.data.customerName,
                message = session.data.messages.welcome,
                notice = session.data.messages.notice,
                onDone = {
                    // Adopt the account owner's name for the owner profile.
                    container.profiles.adoptOwnerName(session.data.customerName)
                    navigator.replace(Screen.Home)
                },
            )

            is Screen.Profiles -> ProfilesRoute(screen, navigator, container)

            is Screen.Home -> {
                val profiles by container.profiles.profiles.collectAsStateWithLifecycle()
                val active by container.profiles.active.collectAsStateWithLifecycle()
                // active is used as an index into the profile list, so it has to stay within that
                // list's bounds.
                val profileName = profiles[active].name
                val homeBg by container.homeBackground.current.collectAsStateWithLifecycle()
                // The layout falls back in order: the stored choice, then the session's homeLayout
                // key if fromKey recognises it, then CARDS. For example, with no stored choice and
                // an unrecognised key, the result is CARDS.
                HomeScreen(
                    customerName = profileName,
                    background = homeBg,
                    onChoose = { choice ->
                        when (choice) {
                            HomeChoice.LIVE -> navigator.go(Screen.Live)
                            HomeChoice.MOVIES -> navigator.go(Screen.Movies)
                            HomeChoice.SERIES -> navigator.go(Screen.Series)
                        }
                    },
                    onSettings = { navigator.go(Screen.Settings) },
                    onExitApp = { finish() },
                    avatar = container.profiles.current.avatar,
                    onProfiles = { navigator.go(Screen.Profiles(fromHome = true)) },
                    layout = container.homeLayout.choice.collectAsStateWithLifecycle().value
                        ?: HomeLayout.fromKey(session.data.homeLayout)
                        ?: HomeLayout.CARDS,
                    welcome = session.data.messages.welcome,
                    art = run {
                        val art = container.homeArt.art.collectAsStateWithLifecycle().value
                        // Keyed on the credentials, so ensureLoaded runs again whenever they
                        // change, not on every recomposition.
                        LaunchedEffect(creds) {
                            container.homeArt.ensureLoaded(creds)
                        }
                        art
                    },
                    livePreview = run {
                        val art = container.homeArt.art.collectAsStateWithLifecycle().value
                        // livePreview is null when there is no preview channel, or once the splash
                        // for this channel has ended. Because remember is keyed on the channel, a
                        // new preview channel resets splash to false and shows the preview again.
                        art.previewChannel?.let { ch ->
                            var splash by remember(ch) { mutableStateOf(false) }
                            if (splash) null
                            else { mod ->
                                LiveCardPreview(
                                    channel = ch,
                                    player = container.player,
                                    creds = creds,
                                    onSplashEnd = { splash = true },
                                    mod = mod,
                                )
                            }
                        }
                    },
                )
            }

            is Screen.Settings -> {
                // Collected here as well, so the settings page can show the check and install
                // progress live.
                val upd by container.updates.state.collectAsStateWithLifecycle()
                // versionName is the installed version, the manifest's versionName.
                SettingsScreen(
                    session = session,
                    update = upd,
                    versionName = "1.4.5",
                    onCheck = { container.updates.checkNow() },
                    onInstall = onInstallUpdate,
                    onBack = { navigator.back() },
                    background = container.homeBackground.current.collectAsStateWithLifecycle().value,
                    onBackground = container.homeBackground::set,
                    layout = container.homeLayout.choice.collectAsStateWithLifecycle().value
                        ?: HomeLayout.fromKey(session.data.homeLayout)
                        ?: HomeLayout.CARDS,
                    onLayout = container.homeLayout::set,
                )
            }

            is Screen.Live -> LiveSection(session, model, container) { navigator.go(Screen.Settings) }

            is Screen.Movies, is Screen.Series -> {
                // Movies and Series share one branch and differ only in kind, their title and
                // which detail screen an opened item leads to.
                val kind = if (screen is Screen.Movies) CatalogKind.MOVIES else CatalogKind.SERIES
                // The same key is used by the detail screens below, so catalog and detail share
                // one CatalogViewModel instance.
                val vm = catalogVm(kind, sessionKey, container, creds)
                val state by vm.state.collectAsStateWithLifecycle()
                val net by container.network.state.collectAsStateWithLifecycle()
                // Runs each time this branch enters composition, so returning from a detail page
                // calls load() again on the kept view model.
                LaunchedEffect(Unit) { vm.load() }
                val ctx = LocalContext.current
                // onSupport stays null when no link is produced from the session's support number.
                val supportLink = StatusMessages.whatsappLink(session.data.supportWhatsapp)
                CatalogScreen(
                    title = if (kind == CatalogKind.MOVIES) "Filmes" else "Séries",
                    state = state,
                    isTv = container.isTv(),
                    net = net,
                    onQuery = vm::setQuery,
                    onSort = vm::setSort,
                    onFocus = vm::focus,
                    onOpen = { item ->
                        when (val src = item.source) {
                            is VodItem -> navigator.go(Screen.MovieDetail(src))
                            is SeriesItem -> navigator.go(Screen.SeriesDetail(src))
                            else -> Unit
                        }
                    },
                    onRetry = vm::load,
                    onSupport = supportLink?.let { link ->
                        {
                            // runCatching absorbs failures such as no app on the device handling
                            // the ACTION_VIEW link; the trailing Unit makes the lambda return Unit
                            // rather than the Result.
                            runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                            Unit
                        }
                    },
                    onSettings = { navigator.go(Screen.Settings) },
                )
            }

            is Screen.MovieDetail -> {
                // Keyed by item id too, so each detail page gets its own view model.
                val dvm = viewModel(
                    key = "$sessionKey-movie-${screen.item.id}",
                    initializer = {
                        MovieDetailViewModel(
                            screen.item, container.xtream, creds, container.progress,
                        )
                    },
                )
                // The detail view model lives in the activity's store under this item's key, so
                // reopening the same movie reuses its state.
                val dState by dvm.state.collectAsStateWithLifecycle()
                // Runs whenever the detail page enters composition, for example after coming back
                // from the player, so the resume position reflects the latest saved progress.
                LaunchedEffect(Unit) { dvm.refreshProgress() }
                // The same key as the Movies branch, so similarTo works from the items that
                // catalog already holds.
                val catVm = catalogVm(CatalogKind.MOVIES, sessionKey, container, creds)
                val favs by container.movieFavorites.ids.collectAsStateWithLifecycle()
                // Wraps the movie as a CatalogItem with positional fields in CatalogItem's
                // constructor order, so the catalog view model can compare it with its own items.
                val asCatalog = CatalogItem(
                    screen.item.id, screen.item.name, screen.item.poster, screen.item.rating,
                    screen.item, screen.item.categoryId, screen.item.added,
                )
                // similar is remembered per item id, so the list is computed once per movie and
                // does not follow later catalog updates.
                MovieDetailScreen(
                    item = screen.item,
                    state = dState,
                    player = container.player,
                    credentials = creds,
                    favorite = screen.item.id in favs,
                    onToggleFavorite = { container.movieFavorites.toggle(screen.item.id) },
                    similar = remember(screen.item.id) { catVm.similarTo(asCatalog) },
                    onOpenSimilar = { ci -> (ci.source as? VodItem)?.let { navigator.go(Screen.MovieDetail(it)) } },
                    onPlay = { resume -> navigator.go(Screen.PlayVod(dvm.playRequest(resume))) },
                )
            }

            is Screen.SeriesDetail -> {
                val dvm = viewModel(
                    key = "$sessionKey-series-${screen.item.id}",
                    initializer = {
                        SeriesDetailViewModel(
                            screen.item, container.xtream, creds, container.progress,
                        )
                    },
                )
                // Series details mirror the movie branch, with the series favorites store and a
                // season selector.
                val dState by dvm.state.collectAsStateWithLifecycle()
                // Runs on every entry into this page, so the episode progress is refreshed after
                // playback.
                LaunchedEffect(Unit) { dvm.refreshProgress() }
                val catVm = catalogVm(CatalogKind.SERIES, sessionKey, container, creds)
                val favs by container.seriesFavorites.ids.collectAsStateWithLifecycle()
                val asCatalog = CatalogItem(
                    screen.item.id, screen.item.name, screen.item.poster, screen.item.rating,
                    screen.item, screen.item.categoryId, screen.item.added,
                )
                // Each episode's play request comes from the detail view model, so the player
                // receives everything it needs in the PlayVod screen value.
                SeriesDetailScreen(
                    item = screen.item,
                    state = dState,
                    player = container.player,
                    creds = creds,
                    isFavorite = screen.item.id in favs,
                    onToggleFavorite = { container.seriesFavorites.toggle(screen.item.id) },
                    similar = remember(screen.item.id) { catVm.similarTo(asCatalog) },
                    onOpenSimilar = { ci -> (ci.source as? SeriesItem)?.let { navigator.go(Screen.SeriesDetail(it)) } },
                    onToggleSeason = dvm::selectSeason,
                    onPlayEpisode = { ep -> navigator.go(Screen.PlayVod(dvm.playRequest(ep))) },
                )
            }

            is Screen.PlayVod -> VodPlayerScreen(
                player = container.player,
                credentials = creds,
                request = screen.request,
                isTv = container.isTv(),
                progress = container.progress,
                onNextEpisode = { next -> navigator.replace(Screen.PlayVod(next)) },
                onExit = { navigator.back() },
            )
        }
    }

    /** Profile picker, opened at start or from the home screen. */
    @Composable
    private fun ProfilesRoute(
        screen: Screen.Profiles,
        navigator: Navigator,
        container: AppContainer,
    ) {
        // Both flows are collected so the picker redraws when profiles are edited, added or
        // selected.
        val profiles by container.profiles.profiles.collectAsStateWithLifecycle()
        val active by container.profiles.active.collectAsStateWithLifecycle()
        // onBack is null when the picker was not opened from Home, so at start it offers no back
        // action; choosing a profile selects it and then calls navigator.home().
        ProfilesScreen(
            profiles = profiles,
            active = active,
            isTv = container.isTv(),
            onChoose = { index ->
                container.profiles.select(index)
                navigator.home()
            },
            onSave = container.profiles::update,
            onBack = if (screen.fromHome) { { navigator.back() } } else null,
            onAdd = container.profiles::addProfile,
        )
    }

    /** Profile-scoped catalog view model for one section. */
    @Composable
    private fun catalogVm(
        kind: CatalogKind,
        sessionKey: String,
        container: AppContainer,
        creds: XtreamCredentials,
    ): CatalogViewModel {
        // Reading .value does not subscribe this call to profile changes; the new key only applies
        // when the caller recomposes for another reason.
        val profileTag = container.profiles.active.value
        // The key has the form "<sessionKey>-<kind>-p<profile index>"; each profile gets its own
        // view model, and view models for earlier keys stay in the activity's store.
        return viewModel(
            key = "$sessionKey-$kind-p$profileTag",
            initializer = {
                CatalogViewModel(
                    kind = kind,
                    xtream = container.xtream,
                    credentials = creds,
                    favorites = if (kind == CatalogKind.MOVIES) {
                        // The movies catalog gets the movie favorites store and the series catalog
                        // the series store, matching the stores the detail pages toggle.
                        container.movieFavorites
                    } else {
                        container.seriesFavorites
                    },
                    progress = container.progress,
                )
            },
        )
    }

    /** Live TV section: the channel grid (TV or mobile layout) and the in-place player. */
    @Composable
    private fun LiveSection(
        session: Session,
        model: AppViewModel,
        container: AppContainer,
        onOpenSettings: () -> Unit,
    ) {
        // null = channel grid in view; otherwise the player runs on a frozen
        // (channels, index) snapshot. channelIndex tracks the grid's focused row.
        var playSnapshot by remember { mutableStateOf<Pair<List<LiveStream>, Int>?>(null) }
        // Saved when play starts and restored on exit; only the TV grid reads it, as focusIndex.
        var channelIndex by remember { mutableIntStateOf(0) }
        // Favourites are profile-scoped → key the VM by the active profile so
        // switching profiles re-creates it against the right per-profile store.
        val profileTag = container.profiles.active.value
        // Unlike catalogVm, the key has no kind, because this section has only one live list per
        // session and profile.
        val vm = viewModel(
            key = "${session.server}${session.data.code}-p$profileTag",
            initializer = { LiveViewModel(container.xtream, session.credentials, container.liveFavorites) },
        )
        val state by vm.state.collectAsStateWithLifecycle()
        // Whole seconds, recomputed on every recomposition; for example, 90_500 ms gives 90.
        val nowSec = System.currentTimeMillis() / 1000L

        // Remembered once, so both grids receive the same lambda instance; it only writes the two
        // state holders.
        val playSession: (List<LiveStream>, Int) -> Unit = remember { { list, index ->
            channelIndex = index
            playSnapshot = list to index
        } }

        // Stops the shared player when the live section leaves composition, for example when
        // navigating to Settings; switching between grid and player inside the section does not
        // trigger this.
        DisposableEffect(Unit) {
            onDispose { container.player.stop() }
        }

        val snap = playSnapshot
        // When the player exits, it reports the channel id, which is looked up in the current
        // channel list. If the id is missing there, indexOfFirst gives -1, which is coerced to 0,
        // so focus lands on the first row. Clearing the snapshot brings the grid back.
        if (snap != null) {
            // In-place channel play; leaving it returns to the same grid.
            PlayerScreen(
                player = container.player,
                credentials = session.credentials,
                channels = snap.first,
                startIndex = snap.second,
                isTv = container.isTv(),
                live = state,
                onCategory = vm::selectCategory,
                onRequestEpg = vm::requestEpg,
                onExit = { id ->
                    channelIndex = state.channels.indexOfFirst { it.streamId == id }.coerceAtLeast(0)
                    playSnapshot = null
                },
                onUnavailable = model::failover,
            )
        } else if (container.isTv()) {
            // Selecting a category resets the remembered focus to the first row before loading
            // that category.
            LiveTvScreen(
                state = state,
                onSelectCategory = { channelIndex = 0; vm.selectCategory(it) },
                onToggleFavorite = vm::toggleFavorite,
                onPlay = playSession,
                onRetry = vm::load,
                nowSec = nowSec,
                focusIndex = channelIndex,
                player = container.player,
                credentials = session.credentials,
                onOpenSettings = onOpenSettings,
                onSearch = vm::search,
                onFocusChannel = vm::focusChannel,
            )
        } else {
            // The mobile grid has no focus index, and changing the category leaves channelIndex
            // untouched.
            LiveMobileScreen(
                state = state,
                onSelectCategory = vm::selectCategory,
                onRequestEpg = vm::requestEpg,
                onToggleFavorite = vm::toggleFavorite,
                onPlay = playSession,
                onRetry = vm::load,
                nowSec = nowSec,
                onOpenSettings = onOpenSettings,
                onSearch = vm::search,
            )
        }
    }
}
