/*
 * Builds the settings screen: a logo and version header, account details, pickers for the home
 * layout, home background, time-bar colour and sleep timer, an update button, an optional WhatsApp
 * support button and a back button. Layout and background come in as parameters, and a pick is
 * only reported through onLayout or onBackground, so the caller owns that state. The bar-colour
 * and sleep pickers instead read StateFlows on BarColors and WatchGuard.shared and write back to
 * those same objects. The update block is driven entirely by the UpdateState passed in. On first
 * composition, focus goes to the first layout thumbnail and the list is scrolled back to the top.
 */
package com.lordenor.app.ui.settings

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.BarColor
import com.lordenor.app.core.brand.BarColors
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.Logo
import com.lordenor.app.core.guard.WatchGuard
import com.lordenor.app.data.session.Session
import com.lordenor.app.ui.StatusMessages
import com.lordenor.app.ui.focusGlow
import com.lordenor.app.ui.activation.PosterWall
import com.lordenor.app.ui.home.HomeBackdrop
import com.lordenor.app.ui.home.HomeBackground
import com.lordenor.app.ui.home.HomeLayout
import com.lordenor.app.update.UpdateState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Configurações — aviso de versão e atualização do app. O logo aparece ao
 * lado do número da versão instalada. O suporte humano fica no WhatsApp.
 */
@Composable
fun SettingsScreen(
    session: Session,
    update: UpdateState,
    versionName: String,
    onCheck: () -> Unit,
    onInstall: () -> Unit,
    onBack: () -> Unit,
    background: HomeBackground = HomeBackground.HOLOGRAM,
    onBackground: (HomeBackground) -> Unit = {},
    layout: HomeLayout = HomeLayout.CLASSIC,
    onLayout: (HomeLayout) -> Unit = {},
) {
    val c = LocalAppColors.current
    val context = LocalContext.current
    // Attached only to the first LayoutOption; the startup effect uses it to place the initial
    // focus.
    val focus = remember { FocusRequester() }
    // Shared by the startup effect and by each layout option's onFocused callback, which both
    // reset the list to offset 0.
    val scroll = rememberScrollState()
    // onFocusChanged callbacks are not suspend functions, so scrollTo has to be launched in this
    // scope tied to the composition.
    val scope = rememberCoroutineScope()

    // Abre com o foco na primeira opção de layout e a tela no topo. O
    // requestFocus pode rolar a tela; o scrollTo depois do atraso volta ao topo.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the screen enters composition; runCatching
        // keeps a requestFocus failure from cancelling the scroll reset that follows.
        runCatching { focus.requestFocus() }
        delay(80)
        scroll.scrollTo(0)
    }

    // O "voltar" do controle chama onBack.
    BackHandler(enabled = true) { onBack() }

    // Children of a Box are drawn in order, so PosterWall, which fills the top 78% of the height,
    // sits behind the scrolling column.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        PosterWall(Modifier.fillMaxHeight(0.78f))

        // The outer column fills the screen below the status bar and centres the inner column,
        // which is narrower on wide screens.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Width is capped at 560dp; verticalScroll comes before padding, so the 24dp padding
            // scrolls together with the content.
            Column(
                Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth()
                    .verticalScroll(scroll)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Version header: the logo sits next to versionName with a "v" prefix.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Logo()
                    Text(
                        text = "v$versionName",
                        color = c.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Black,
                    )
                }

                Text(
                    text = "Configurações",
                    color = Color.White,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 38.sp,
                )

            // ───── Conta ─────
            Text(
                text = "CONTA",
                color = c.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp),
            )
            InfoRow("Cliente", session.data.customerName)
            // Only the last two characters are hidden, e.g. "ABC123" shows as "ABC1••".
            InfoRow("Código", maskCode(session.data.code))
            // The expiry row is left out entirely when formatDate cannot split the value into
            // three parts.
            formatDate(session.data.expiresAt)?.let { InfoRow("Válido até", it) }

            // ───── Layout da tela inicial ─────
            Text(
                text = "LAYOUT DA TELA INICIAL",
                color = c.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp),
            )
            // Each option gets weight 1f, so all layout thumbnails share the row width equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Entry order decides which thumbnail gets the initial focus: index 0. Focusing
                // any thumbnail scrolls back to the top, so the header comes back into view when
                // focus moves up into this row.
                HomeLayout.entries.forEachIndexed { index, l ->
                    LayoutOption(
                        layout = l,
                        selected = l == layout,
                        // Só o primeiro recebe o foco inicial.
                        modifier = Modifier.weight(1f),
                        focus = if (index == 0) Modifier.focusRequester(focus) else Modifier,
                        onFocused = { scope.launch { scroll.scrollTo(0) } },
                        onClick = { onLayout(l) },
                    )
                }
            }

            // ───── Background da tela inicial ─────
            // Miniaturas em 4 por linha.
            Text(
                text = "FUNDO DA TELA INICIAL",
                color = c.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp),
            )
            // chunked(4) splits the entries into rows of four, with a shorter last row when
            // needed; e.g. six backgrounds give rows of 4 and 2, and the second row gets two
            // weighted spacers.
            HomeBackground.entries.chunked(4).forEach { linha ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A thumbnail is marked selected only when its entry equals the background
                    // parameter; a click just calls onBackground.
                    linha.forEach { bg ->
                        BackgroundOption(
                            background = bg,
                            selected = bg == background,
                            modifier = Modifier.weight(1f),
                            onClick = { onBackground(bg) },
                        )
                    }
                    // Preenche a linha incompleta pra manter o tamanho igual.
                    repeat(4 - linha.size) { Spacer(Modifier.weight(1f)) }
                }
            }

            // ───── Cor das barras de tempo ─────
            BarColorPicker()

            // ───── Sleep (desligar automaticamente) ─────
            SleepPicker()

            // Update section: the button label, its enabled flag and a helper line are all derived
            // from the update state.
            Text(
                text = "ATUALIZAÇÃO DO APLICATIVO",
                color = c.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp),
            )

            // Each state maps to a Triple of label, enabled and supporting text. Only UpToDate and
            // Failed carry a supporting line.
            val (label, enabled, supporting) = when (update) {
                UpdateState.Idle -> Triple("Procurar atualização", true, null)
                UpdateState.UpToDate -> Triple(
                    "Procurar atualização", true, "Você está na versão mais recente.",
                )
                // Checking and Downloading disable the button so a second check cannot start while
                // one is running.
                UpdateState.Checking -> Triple("Procurando…", false, null)
                is UpdateState.Downloading -> Triple("Baixando versão ${update.version.name}…", false, null)
                is UpdateState.Ready -> Triple("Instalar versão ${update.version.name}", true, null)
                is UpdateState.Failed -> Triple("Tentar de novo", true, "Não foi possível verificar agora.")
            }
            // Only Ready routes the click to onInstall. Every other enabled state (Idle, UpToDate
            // and Failed) triggers onCheck again.
            Button(
                onClick = if (update is UpdateState.Ready) onInstall else onCheck,
                enabled = enabled,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = c.primary,
                    contentColor = c.onPrimary,
                ),
                    modifier = Modifier
                        .widthIn(min = 260.dp)
                        .height(44.dp)
                        .focusGlow(),
                ) { Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold) }

            // Unlike the header, this line shows versionName without the "v" prefix.
            Text(
                text = "Versão instalada: $versionName",
                color = c.text,
                fontWeight = FontWeight.Bold,
            )

            // Aviso claro de que tem versão nova e o que está acontecendo.
            when (update) {
                is UpdateState.Downloading -> Text(
                    text = "⬇ Você tem uma nova atualização: versão ${update.version.name}. Baixando…",
                    color = c.primary,
                    fontWeight = FontWeight.Bold,
                )
                is UpdateState.Ready -> Text(
                    text = "✅ Você tem uma nova atualização: versão ${update.version.name}. Toque em Instalar.",
                    color = c.primary,
                    fontWeight = FontWeight.Bold,
                )
                else -> Unit
            }
            // Shown only when the Triple above supplied a message.
            supporting?.let { Text(it, color = c.textMuted) }

            // O botão do WhatsApp só aparece se houver um link de suporte.
            StatusMessages.whatsappLink(session.data.supportWhatsapp)?.let { url ->
                OutlinedButton(
                    onClick = {
                        runCatching {
                            // startActivity throws ActivityNotFoundException when nothing can
                            // handle the VIEW intent; runCatching turns that into a click that
                            // does nothing.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusGlow(),
                ) { Text("Falar com o suporte no WhatsApp", color = c.text) }
            }

                // Does the same as the system back press handled by BackHandler above.
                OutlinedButton(
                    onClick = onBack,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusGlow(RoundedCornerShape(50)),
                ) { Text("Voltar", color = c.text) }
            }
        }
    }
}

/** Miniatura de uma opção de fundo da tela inicial, com o preview animado. */
@Composable
private fun BackgroundOption(
    background: HomeBackground,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val c = LocalAppColors.current
    val shape = RoundedCornerShape(10.dp)
    // Thumbnail on top, label underneath; the caller's weighted modifier sets the column width.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The 16:9 ratio is applied to the full width. focusGlow comes before clip, so the clip
        // only affects the modifiers after it: the border and the click area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .focusGlow(shape)
                .clip(shape)
                .border(1.dp, c.surfaceVariant, shape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            // The badge is declared after the backdrop, so it is drawn above the preview, in the
            // top-right corner.
            HomeBackdrop(background, dim = 0f)
            if (selected) SelectedBadge(modifier = Modifier.align(Alignment.TopEnd))
        }
        // A selected option gets a "● " prefix and the primary colour, so the selection can be
        // seen without the badge.
        Text(
            text = (if (selected) "● " else "") + background.label,
            color = if (selected) c.primary else c.text,
            fontSize = 13.sp,
        )
    }
}

/**
 * Two-column row: the muted label on the left, the bold value pushed to the right by SpaceBetween.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    val c = LocalAppColors.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(text = label, color = c.textMuted)
        Text(text = value, color = c.text, fontWeight = FontWeight.Bold)
    }
}

/** "AAAA-MM-DD" → "DD/MM/AAAA". Devolve null se não der pra interpretar. */
private fun formatDate(raw: String): String? {
    // take(10) keeps only the date part of a longer value. E.g. "AAAA-MM-DDThh:mm" becomes
    // "AAAA-MM-DD", splits into three parts and is rebuilt as "DD/MM/AAAA". The parts are only
    // reordered, never checked as numbers.
    val parts = raw.take(10).split("-")
    // A value with no hyphen splits into one part, and "AAAA--DD" has a blank middle part; both
    // return null.
    if (parts.size != 3 || parts.any { it.isBlank() }) return null
    return "${parts[2]}/${parts[1]}/${parts[0]}"
}

/**
 * Mascara o código do cliente trocando os 2 últimos caracteres por "••".
 * Códigos com até 2 caracteres viram só "••".
 */
fun maskCode(code: String): String = if (code.length <= 2) "••" else code.dropLast(2) + "••"

/** Seletor do sleep (desligar automaticamente). */
@Composable
private fun SleepPicker() {
    val c = LocalAppColors.current
    // Collecting the flow recomposes the picker whenever sleepMinutes changes, whether the change
    // came from here or from elsewhere.
    val minutes by WatchGuard.shared.sleepMinutes.collectAsState()

    Text(
        text = "😴  DESLIGAR AUTOMATICAMENTE (SLEEP)",
        color = c.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 8.dp),
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One equal-width pill per entry in SLEEP_OPTIONS. The highlight follows the collected
        // minutes, not the click itself, so a click changes the selection only through setSleep
        // updating the flow.
        WatchGuard.SLEEP_OPTIONS.forEach { option ->
            val selected = option == minutes
            val pill = RoundedCornerShape(10.dp)
            Text(
                text = WatchGuard.label(option),
                color = if (selected) c.onPrimary else c.text,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .clip(pill)
                    .background(if (selected) c.primary else c.surface)
                    .focusGlow(RoundedCornerShape(12.dp))
                    .clickable { WatchGuard.shared.setSleep(option) }
                    .padding(vertical = 12.dp),
            )
        }
    }
    // The explanation appears only for a positive value; 0 shows no hint.
    if (minutes > 0) {
        Text(
            text = "O app vai parar o vídeo e fechar em ${WatchGuard.label(minutes)}. Um minuto antes aparece um aviso.",
            color = c.textMuted,
            fontSize = 13.sp,
        )
    }
}

/** Seletor da cor das barras de tempo, com uma prévia da cor escolhida. */
@Composable
private fun BarColorPicker() {
    val c = LocalAppColors.current
    // The selected swatch and the preview bar below both follow this flow.
    val current by BarColors.current.collectAsState()

    Text(
        text = "🎨  COR DAS BARRAS DE TEMPO",
        color = c.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 8.dp),
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each colour gets an equal-width column holding its swatch and label.
        BarColor.entries.forEach { color ->
            val selected = color == current
            Column(
                Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When selected, a 3dp white border is drawn on the 40dp circle, and the 5dp
                // padding shrinks the coloured disc inside it so a gap shows between ring and
                // fill. When unselected, the border is transparent and there is no padding, so the
                // colour fills the whole circle.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .border(3.dp, if (selected) Color.White else Color.Transparent, CircleShape)
                        .padding(if (selected) 5.dp else 0.dp)
                        .clip(CircleShape)
                        .background(color.color)
                        .focusGlow(CircleShape, grow = 1.2f)
                        .clickable { BarColors.set(color) },
                )
                // maxLines = 1 keeps long labels from wrapping in the narrow weighted column.
                Text(
                    text = color.label,
                    color = if (selected) c.text else c.textMuted,
                    fontSize = 11.sp,
                    maxLines = 1,
                )
            }
        }
    }

    // Pré-visualização com a cor escolhida.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(5.dp)
            .clip(RoundedCornerShape(50))
            .background(c.surfaceVariant),
        contentAlignment = Alignment.TopStart,
    ) {
        // The preview shows 60% of the 5dp track filled in the current colour, so a pick is
        // visible right away.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .fillMaxHeight()
                .background(current.color, RoundedCornerShape(50)),
        )
    }
}

/**
 * Miniatura de uma opção de layout. O preview é desenhado à mão com blocos
 * coloridos em posições proporcionais.
 */
@Composable
private fun LayoutOption(
    layout: HomeLayout,
    selected: Boolean,
    modifier: Modifier,
    focus: Modifier = Modifier,
    onFocused: () -> Unit = {},
    onClick: () -> Unit,
) {
    val c = LocalAppColors.current
    val shape = RoundedCornerShape(10.dp)

    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The focus modifier is inserted before onFocusChanged, so only the first thumbnail
        // carries the requester, but every thumbnail reports when it gains focus.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .then(focus)
                .onFocusChanged { if (it.isFocused) onFocused() }
                .focusGlow(shape)
                .clip(shape)
                .background(Color(0xFF15152A))
                .border(1.dp, c.surfaceVariant, shape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            // The 8dp padding shrinks the canvas, so all block fractions are relative to the inset
            // area, not to the thumbnail edges.
            Canvas(Modifier.fillMaxSize().padding(8.dp)) {
                val blue = Color(0xFF2E6BFF)
                val orange = Color(0xFFFFA000)
                val red = Color(0xFFE5304F)
                // Every layout draws three blocks in the same blue, orange, red order; only the
                // positions change.
                when (layout) {
                    // Três blocos iguais no meio.
                    HomeLayout.CLASSIC -> {
                        // The blocks span 8–28%, 40–60% and 72–92% of the width, leaving equal 12%
                        // gaps and 8% margins.
                        drawBlock(blue, 0.08f, 0.40f, 0.20f, 0.35f)
                        drawBlock(orange, 0.40f, 0.40f, 0.20f, 0.35f)
                        drawBlock(red, 0.72f, 0.40f, 0.20f, 0.35f)
                    }
                    // Bloco grande à esquerda + dois menores à direita.
                    HomeLayout.SPOTLIGHT -> {
                        // The large block covers 2–57% of the width and 30–98% of the height. The
                        // two right-hand blocks are stacked at 30–62% and 66–98% of the height.
                        drawBlock(blue, 0.02f, 0.30f, 0.55f, 0.68f)
                        drawBlock(orange, 0.62f, 0.30f, 0.36f, 0.32f)
                        drawBlock(red, 0.62f, 0.66f, 0.36f, 0.32f)
                    }
                    // Três blocos baixos na faixa de baixo.
                    HomeLayout.BOTTOM_BAR -> {
                        // All three blocks span 74–98% of the height; only the left offsets
                        // differ, 33% apart.
                        drawBlock(blue, 0.02f, 0.74f, 0.30f, 0.24f)
                        drawBlock(orange, 0.35f, 0.74f, 0.30f, 0.24f)
                        drawBlock(red, 0.68f, 0.74f, 0.30f, 0.24f)
                    }
                    // Três cartões altos lado a lado.
                    HomeLayout.CARDS -> {
                        // Same horizontal spacing as BOTTOM_BAR, but each card runs from 30% to
                        // 98% of the height.
                        drawBlock(blue, 0.02f, 0.30f, 0.30f, 0.68f)
                        drawBlock(orange, 0.35f, 0.30f, 0.30f, 0.68f)
                        drawBlock(red, 0.68f, 0.30f, 0.30f, 0.68f)
                    }
                }
            }
            // Aligned to the top-right corner of the Box and drawn after the canvas, so it covers
            // the preview.
            if (selected) SelectedBadge(modifier = Modifier.align(Alignment.TopEnd))
        }
        Text(
            text = (if (selected) "● " else "") + layout.label,
            color = if (selected) c.primary else c.text,
            fontSize = 13.sp,
        )
    }
}

/** Desenha um bloco proporcional (fração 0..1) com cantos arredondados. */
private fun DrawScope.drawBlock(color: Color, left: Float, top: Float, width: Float, height: Float) {
    // Fractions are scaled by the DrawScope size. E.g. on a 200×100 canvas, left 0.08 and width
    // 0.20 give x 16 and width 40. The 6f corner radius is in pixels, not dp.
    drawRoundRect(
        color = color,
        topLeft = Offset(left * size.width, top * size.height),
        size = Size(width * size.width, height * size.height),
        cornerRadius = CornerRadius(6f, 6f),
    )
}

@Composable
private fun SelectedBadge(modifier: Modifier) {
    val c = LocalAppColors.current
    // The 6dp padding comes before size, so the 26dp circle sits inset from the corner the caller
    // aligns it to.
    Box(
        modifier = modifier
            .padding(6.dp)
            .size(26.dp)
            .background(c.primary, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The check mark uses onPrimary so it stays readable on the primary-coloured circle.
        Text(
            text = "✓",
            color = c.onPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
        )
    }
}
