/*
 * Builds the home screen in Compose as a full-screen stack: a live backdrop, floating particles, a
 * header row with logo, avatar, gear and clock, and below it a greeting over three destination
 * icons. The screen width picks the arrangement. Below 600dp the icons stack vertically; otherwise
 * CLASSIC puts them in a spaced row, and any other layout hands off to HomeChoicesFor. One
 * FocusRequester goes to the live icon, or is handed to that layout block, and is requested
 * shortly after first composition. Choices are reported through onChoose, and a local flag drives
 * an exit confirmation dialog.
 */
package com.lordenor.app.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.Logo
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.profile.Avatar
import kotlinx.coroutines.delay

/**
 * Tela inicial: cabeçalho (logo · perfil · engrenagem · relógio) e saudação ao cliente,
 * com o plano de fundo vivo por trás. Grade principal de 3 ícones por filme/série/ao-vivo.
 * Foco inicial no primeiro ícone, com realce.
 *
 * @param onExitApp chamado ao confirmar a saída.
 */
@Composable
fun HomeScreen(
    customerName: String,
    background: HomeBackground,
    onChoose: (HomeChoice) -> Unit,
    onSettings: () -> Unit,
    onExitApp: () -> Unit,
    avatar: Int = 0,
    onProfiles: () -> Unit = {},
    layout: HomeLayout? = HomeLayout.CLASSIC,
    welcome: String = "",
    art: HomeArt? = HomeArt(),
    livePreview: (@Composable (Modifier) -> Unit)? = null,
) {
    // Theme colors from the composition local, used for the page background and for the dialog and
    // text colors below.
    val c = LocalAppColors.current
    // While this remembered flag is true, the AlertDialog at the end is composed; both of the
    // dialog's dismissal paths set it back to false.
    var confirmExit by remember { mutableStateOf(false) }
    val firstFocus = remember { FocusRequester() }
    // The 120 ms delay lets the icons compose and attach firstFocus before focus is requested.
    // runCatching absorbs the exception requestFocus throws when the requester is not attached to
    // any node.
    LaunchedEffect(Unit) { delay(120); runCatching { firstFocus.requestFocus() } }
    // voltar desativado (saída travada); se ativo, mostra o diálogo de confirmação
    BackHandler(enabled = false) { confirmExit = true }

    // Children paint in order, so the backdrop is drawn first, the particles over it, and the
    // header and content on top.
    Box(Modifier.fillMaxSize().background(c.background)) {
        HomeBackdrop(background)
        FloatingParticles() // partículas animadas por cima do fundo vivo

        // Only the content is inset below the status bar; the backdrop and particles above still
        // fill the whole screen.
        Box(Modifier.fillMaxSize().statusBarsPadding()) {
            // ── Cabeçalho: logo · perfil · engrenagem · relógio ──
            Row(
                Modifier.fillMaxWidth().padding(28.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Logo(Modifier.height(100.dp), false)
                // The weighted empty box takes all leftover width, keeping the logo at the left
                // and pushing the avatar, gear and clock to the right edge.
                Box(Modifier.weight(1f))
                // ícone de perfil — mostra o avatar escolhido; abre os perfis
                Avatar(
                    avatar,
                    Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).focusHighlight().clickable(onClick = onProfiles),
                    focused = true,
                )
                // Fixed gap between the avatar and the gear.
                Box(Modifier.size(10.dp))
                // engrenagem só exibe o ícone (sem retângulo · realce ao focar)
                GearIcon(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .focusHighlight()
                        .clickable(onClick = onSettings)
                        .padding(8.dp),
                    size = 38.dp,
                )
                Box(Modifier.size(14.dp))
                HomeClock()
            }

            // BoxWithConstraints exposes maxWidth so the arrangement can switch at the 600dp
            // threshold.
            BoxWithConstraints(Modifier.fillMaxSize()) {
                val narrow = maxWidth < 600.dp
                // Keeps only the first word, in title case: "  ABC def " trims to "ABC def", is
                // cut to "ABC", lowercased to "abc" and becomes "Abc". A blank name stays empty.
                // Locale.ROOT keeps the casing independent of the device language.
                val firstName = customerName.trim().substringBefore(' ')
                    .lowercase(java.util.Locale.ROOT)
                    .replaceFirstChar { it.uppercase() }

                // Emits the three icons into whichever Column or Row calls it, always in the order
                // live, movies, series. Only the live icon gets firstFocus, so the requester is
                // attached to exactly one node.
                @Composable
                fun choices(m: Modifier) {
                        ChoiceIcon(
                            BrandIcon.LIVE, "Ao Vivo", Color(0xFF2E8BFF), narrow,
                            m.focusRequester(firstFocus),
                            onClick = { onChoose(HomeChoice.LIVE) },
                        )
                        ChoiceIcon(
                            BrandIcon.MOVIES, "Filmes", Color(0xFFFF7A00), narrow,
                            m,
                            onClick = { onChoose(HomeChoice.MOVIES) },
                        )
                        ChoiceIcon(
                            BrandIcon.SERIES, "Séries", Color(0xFFFF3D8B), narrow,
                            m,
                            onClick = { onChoose(HomeChoice.SERIES) },
                        )
                }

                // The header is drawn in the same Box and overlaps this column, so the top padding
                // (90dp narrow, 40dp wide) keeps the greeting clear of it.
                Column(
                    modifier = Modifier.fillMaxSize()
                        .padding(top = if (narrow) 90.dp else 40.dp),
                    verticalArrangement = Arrangement.spacedBy(if (narrow) 14.dp else 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    HomeGreeting(firstName, narrow)

                    // The narrow check comes first, so on narrow screens the chosen layout is
                    // ignored and the stacked icons are always used.
                    if (narrow) {
                        // tela estreita: empilha vertical (Ao Vivo · Filmes · Séries)
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) { choices(Modifier) }
                    } else if (layout == HomeLayout.CLASSIC) {
                        // weight(1f) gives the box the height left under the greeting; the row is
                        // centered in it and lifted by the 40dp bottom padding.
                        Box(
                            Modifier.weight(1f).fillMaxWidth().padding(bottom = 40.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(110.dp),
                                verticalAlignment = Alignment.Top,
                            ) { choices(Modifier) }
                        }
                    } else {
                        // bloco do layout escolhido
                        Box(
                            Modifier.weight(1f).fillMaxWidth(),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // A null layout is not CLASSIC, so it reaches this branch and falls
                            // back to CARDS; a null art falls back to a default HomeArt.
                            HomeChoicesFor(layout ?: HomeLayout.CARDS, firstFocus, welcome, art ?: HomeArt(), livePreview, onChoose)
                        }
                    }
                }
            }
        }
    }

    // "Sair" calls onExitApp. "Ficar" and a dismissal outside the dialog only clear the flag.
    if (confirmExit) {
        AlertDialog(
            onDismissRequest = { confirmExit = false },
            confirmButton = { TextButton(
                onClick = onExitApp,
                modifier = Modifier.focusHighlight(),
            ) { Text("Sair", color = c.primary) } },
            dismissButton = { TextButton(
                onClick = { confirmExit = false },
                modifier = Modifier.focusHighlight(),
            ) { Text("Ficar", color = c.text) } },
            title = { Text("Deseja sair?") },
            containerColor = c.surface,
            titleContentColor = c.text,
        )
    }
}

/**
 * Ícone "puro" da opção — sem retângulo. Ao focar, cresce, flutua e ganha um glow
 * pulsante; os demais ficam esmaecidos. O texto fica colado sob o ícone.
 */
@Composable
private fun ChoiceIcon(
    icon: BrandIcon,
    title: String,
    glow: Color,
    narrow: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Theme colors; only c.text is used here, for the unfocused label.
    val c = LocalAppColors.current
    // Mirrors this column's focus through onFocusChanged and drives the scale, alpha, float, glow
    // and label color.
    var focused by remember { mutableStateOf(false) }
    // Animates between 1 and 1.18 whenever focus changes; alpha below drops to 0.62 when
    // unfocused, which dims the other icons.
    val scale by animateFloatAsState(if (focused) 1.18f else 1f, label = "escala")
    val alpha by animateFloatAsState(if (focused) 1f else 0.62f, label = "alpha")
    // The infinite transition runs even while unfocused; its values only take effect when focused.
    val inf = rememberInfiniteTransition(label = "flutua")
    // Swings from -6 to 6 dp and back over 1600 ms each way; pulse below swings from 0.55 to 1
    // over 1200 ms.
    val lift by inf.animateFloat(-6f, 6f, infiniteRepeatable(tween(1600, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "y")
    val pulse by inf.animateFloat(0.55f, 1f, infiniteRepeatable(tween(1200), RepeatMode.Reverse), label = "halo")

    val iconSize = if (narrow) 120.dp else 152.dp
    // onFocusChanged sits before focusable so it observes that node's focus. graphicsLayer scales
    // the label along with the icon, and the negative spacing pulls the label 18 or 24 dp up into
    // the icon box.
    Column(
        modifier
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .graphicsLayer {
                // Reading the animated values inside the graphicsLayer block updates only the
                // layer on each frame, not the whole composable.
                scaleX = scale; scaleY = scale; this.alpha = alpha
                // Converts the dp lift to pixels. On a density of 2, a lift of 6dp moves the
                // column 12px down, and -6dp moves it 12px up.
                translationY = if (focused) lift.dp.toPx() else 0f
            },
        // texto bem próximo do ícone
        verticalArrangement = Arrangement.spacedBy(if (narrow) (-18).dp else (-24).dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The box keeps its full size whether or not the glow is drawn, so focus changes do not
        // shift the layout. The icon fills 62% of it, about 94dp on wide screens.
        Box(Modifier.size(iconSize), contentAlignment = Alignment.Center) {
            if (focused) {
                // glow generoso atrás do ícone (menos brilhoso nas pontas)
                Canvas(Modifier.fillMaxSize()) {
                    // The gradient goes from the center to the circle's edge. At pulse 1 its alpha
                    // steps 0.95, 0.4, then 0. The radius is half the smaller side, so the circle
                    // fits inside the box.
                    drawCircle(
                        Brush.radialGradient(listOf(glow.copy(alpha = pulse * 0.95f), glow.copy(alpha = pulse * 0.4f), Color.Transparent)),
                        radius = size.minDimension / 2f,
                    )
                }
            }
            BrandIconView(icon, Modifier.size(iconSize * 0.62f))
        }
        Text(
            title,
            color = if (focused) Color.White else c.text,
            fontSize = if (narrow) 22.sp else 26.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

/**
 * Shows the time as HH:mm and refreshes it from a loop tied to the composition, so the loop is
 * cancelled when the clock leaves the screen.
 */
@Composable
private fun HomeClock() {
    // One remembered formatter per clock; SimpleDateFormat formats in the device's default time
    // zone.
    val fmt = remember { java.text.SimpleDateFormat("HH:mm", java.util.Locale.ROOT) }
    // The initial value is formatted at once, so the clock is never blank before the first loop
    // pass.
    var hora by remember { mutableStateOf(fmt.format(java.util.Date())) }
    LaunchedEffect(Unit) {
        while (true) {
            hora = fmt.format(java.util.Date())
            // Because of the 15 s interval, the shown minute can lag the real one by up to 15
            // seconds.
            delay(15_000)
        }
    }
    Text(hora, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
}
