/*
 * Builds a side menu over an ExoPlayer with audio, subtitle, screen format, quality and
 * sleep-timer choices, each an Opt whose apply lambda changes player or app state. Track lists
 * come from the player's current tracks, which a listener keeps up to date, and the selected marks
 * come from the player's track selection parameters. Each track change goes through update, which
 * writes new parameters and bumps a counter so the remembered params are read again and the menu
 * recomposes. Audio, subtitle and quality sections appear only when they offer a real choice.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.guard.WatchGuard
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.player.ResizeMode

@OptIn(UnstableApi::class)
@Composable
fun PlayerMenu(
    exo: ExoPlayer,
    resize: ResizeMode,
    onResize: (ResizeMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAppColors.current
    // Starts from the tracks the player has now; the listener below replaces this state on each
    // change.
    var tracks by remember { mutableStateOf(exo.currentTracks) }
    var rev by remember { mutableIntStateOf(0) }
    // Keyed on exo, so the listener is removed when the menu leaves composition or the player
    // instance changes.
    DisposableEffect(exo) {
        val l = object : Player.Listener {
            override fun onTracksChanged(t: Tracks) { tracks = t }
        }
        exo.addListener(l)
        onDispose { exo.removeListener(l) }
    }
    // trackSelectionParameters is not Compose state, so rev and tracks act as keys that force a
    // fresh read after update or a track change.
    val params = remember(rev, tracks) { exo.trackSelectionParameters }

    // Builds from the player's live parameters, not the remembered snapshot, so earlier edits are
    // kept; rev++ then refreshes params.
    fun update(block: TrackSelectionParameters.Builder.() -> Unit) {
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon().apply(block).build()
        rev++
    }

    // Video only counts explicit overrides as chosen; other types follow the player's selection.
    fun isChosen(type: Int, g: Tracks.Group, i: Int): Boolean =
        if (type == C.TRACK_TYPE_VIDEO) params.overrides[g.mediaTrackGroup]?.trackIndices?.contains(i) == true
        else g.isTrackSelected(i)

    // Makes one option per track of every supported group of this type; picking one re-enables the
    // type, which undoes subtitles Off, and replaces any override for that type with just that
    // track.
    fun typeOpts(
        type: Int,
        label: (Tracks.Group, Int) -> String,
    ): List<Opt> = tracks.groups
        .filter { it.type == type && it.isSupported }
        .flatMap { g ->
            (0 until g.length).map { i ->
                val sel = isChosen(type, g, i)
                Opt(label(g, i), sel) {
                    update { setTrackTypeDisabled(type, false).setOverrideForType(TrackSelectionOverride(g.mediaTrackGroup, i)) }
                }
            }
        }

    // Label falls back from the track label to its language to a 1-based number within the group,
    // so index 0 becomes "Faixa 1".
    val audio = typeOpts(C.TRACK_TYPE_AUDIO) { g, i -> g.getTrackFormat(i).let { it.label ?: it.language ?: "Faixa ${i + 1}" } }
    // Off is marked only while the text type is disabled.
    val subOff = params.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
    val subs = listOf(
        Opt("Desligadas", subOff) { update { setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true) } }
    ) + typeOpts(C.TRACK_TYPE_TEXT) { g, i -> g.getTrackFormat(i).let { it.label ?: it.language ?: "Legenda ${i + 1}" } }
    // Auto is marked when no override targets a video group; picking it clears all video overrides
    // and hands quality back to the player.
    val autoSel = params.overrides.keys.none { it.type == C.TRACK_TYPE_VIDEO }
    // Tracks sharing a height collapse into the first one seen, then sort by number: 720p, 1080p,
    // 720p becomes 1080p, 720p; a label that is not a number sorts as 0.
    val quality = listOf(Opt("Automática", autoSel) { update { clearOverridesOfType(C.TRACK_TYPE_VIDEO) } }) +
        typeOpts(C.TRACK_TYPE_VIDEO) { g, i -> "${g.getTrackFormat(i).height}p" }.distinctBy { it.label }
            .sortedByDescending { it.label.removeSuffix("p").toIntOrNull() ?: 0 }
    val aspect = listOf(
        ResizeMode.FIT to "Ajustar", ResizeMode.FILL to "Esticar", ResizeMode.ZOOM to "Zoom",
    ).map { (m, l) -> Opt(l, resize == m) { onResize(m) } }

    // Collected as state so the sleep mark follows changes made anywhere through the guard.
    val guard = WatchGuard.shared
    val sleepMin by guard.sleepMinutes.collectAsState()
    val sleepOpts = WatchGuard.SLEEP_OPTIONS.map { m ->
        Opt(WatchGuard.label(m), m == sleepMin) { guard.setSleep(m) }
    }

    // Subtitles need Off plus a track, and quality needs Auto plus two distinct heights, before
    // they are shown.
    val sections = buildList {
        if (audio.size > 1) add("Áudio" to audio)
        if (subs.size > 1) add("Legendas" to subs)
        add("Formato da tela" to aspect)
        if (quality.size > 2) add("Qualidade" to quality)
        add("\uD83D\uDE34 Desligar em (sleep)" to sleepOpts)
    }

    val focus = remember { FocusRequester() }
    // runCatching keeps a failed focus request from throwing out of the effect.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    LazyColumn(
        modifier = modifier.fillMaxHeight().width(420.dp).background(Color(0xF0000000)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Keys combine the section and option indexes, so they stay unique across sections.
        sections.forEachIndexed { si, (title, opts) ->
            item(key = "t$si") {
                Text(title, color = colors.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 12.dp))
            }
            opts.forEachIndexed { oi, o ->
                item(key = "o$si-$oi") {
                    Text(
                        text = (if (o.selected) "● " else "○ ") + o.label,
                        color = if (o.selected) colors.primary else Color.White,
                        fontSize = 18.sp,
                        modifier = Modifier
                            .then(if (si == 0 && oi == 0) Modifier.focusRequester(focus) else Modifier)
                            .fillMaxWidth()
                            .focusHighlight()
                            .clickable { o.apply() }
                            .padding(10.dp),
                    )
                }
            }
        }
    }
}

/** One choice of the menu: its label, whether it is the current one, and what picking it does. */
class Opt(val label: String, val selected: Boolean, val apply: () -> Unit)
