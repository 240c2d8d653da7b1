package com.lordenor.app.ui.home

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay

/** Layout visual da Home. */
enum class HomeLayout(val label: String) {
    CLASSIC("Clássico"),
    SPOTLIGHT("Destaque"),
    BOTTOM_BAR("Faixa inferior"),
    CARDS("Cartões");

    companion object {
        /**
         * Matches names ignoring case and outer spaces; null or unknown keys give null.
         */
        fun fromKey(key: String?): HomeLayout? =
            entries.firstOrNull { it.name == key?.trim()?.uppercase() }
    }
}

/**
 * Os três cartões, no layout escolhido. [HomeLayout.CLASSIC] não desenha nada aqui.
 *
 * [art] dá as capas de cada cartão. [livePreview], se vier, é desenhado por cima da capa no
 * cartão Ao Vivo.
 */
@Composable
fun HomeChoicesFor(
    layout: HomeLayout,
    first: FocusRequester,
    welcome: String,
    art: HomeArt,
    livePreview: (@Composable (Modifier) -> Unit)?,
    onChoose: (HomeChoice) -> Unit,
) {
    // CLASSIC draws nothing here, so first is not attached to anything by this function.
    when (layout) {
        HomeLayout.CLASSIC -> Unit
        HomeLayout.SPOTLIGHT -> Spotlight(first, art, livePreview, onChoose)
        // This layout shows no covers or preview, so art and livePreview are not passed.
        HomeLayout.BOTTOM_BAR -> BottomBar(first, onChoose)
        HomeLayout.CARDS -> Cards(first, art, livePreview, onChoose)
    }
}

/**
 * The order matters. Index 0 must be LIVE, because Spotlight picks tiles by index and the first
 * tile in each layout receives the initial focus.
 */
private val CHOICES = listOf(
    Choice(HomeChoice.LIVE, "Ao Vivo", "Canais da TV agora", BrandIcon.LIVE,
        listOf(Color(0xFF1E5BFF), Color(0xFF6A3BFF))),
    Choice(HomeChoice.MOVIES, "Filmes", "Lançamentos e clássicos", BrandIcon.MOVIES,
        listOf(Color(0xFFFFB300), Color(0xFFFF5A00))),
    Choice(HomeChoice.SERIES, "Séries", "Temporadas completas", BrandIcon.SERIES,
        listOf(Color(0xFFFF2244), Color(0xFF7A0D25))),
)

/** Um cartão. O foco inicial do D-pad chega pelo [modifier]. */
@Composable
private fun Tile(
    c: Choice,
    modifier: Modifier,
    iconSize: Dp,
    big: Boolean = false,
    images: List<String> = emptyList(),
    offset: Int = 0,
    preview: (@Composable (Modifier) -> Unit)? = null,
    onChoose: (HomeChoice) -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    // Foco: o cartão focado cresce um pouco e ganha borda branca; os parados ficam esmaecidos.
    val scale by animateFloatAsState(if (focused.value) 1.04f else 1f, label = "cartao")
    val shape = RoundedCornerShape(22.dp)
    // onFocusChanged sits ahead of focusable in the chain so it sees that node's focus. The
    // caller's focusRequester, passed in modifier, is also ahead of it. graphicsLayer scales and
    // fades the whole tile, border included, without changing layout.
    Box(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale; alpha = if (focused.value) 1f else 0.82f }
            .onFocusChanged { focused.value = it.isFocused }
            .clip(shape)
            .background(Brush.linearGradient(c.colors))
            .border(
                width = if (focused.value) 4.dp else 0.dp,
                color = if (focused.value) Color.White else Color.Transparent,
                shape = shape,
            )
            .clickable { onChoose(c.choice) }
            .focusable(),
    ) {
        // Capa com rotação própria. `offset` defasa a troca entre os cartões, para não trocarem
        // todos juntos. Pausa com o cartão em foco.
        if (images.isNotEmpty()) {
            TileArtwork(images, mosaic = c.choice == HomeChoice.LIVE, offset = offset, paused = focused.value, modifier = Modifier.fillMaxSize())
        }
        // Pré-visualização ao vivo: preenche o cartão e é escurecida por um véu degradê; os
        // textos/insígnia ficam por cima.
        if (preview != null) {
            // Children draw in order: the preview goes over the artwork, the veil over the
            // preview, and the texts after both.
            Box(Modifier.fillMaxSize()) {
                preview(Modifier.fillMaxSize())
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Brush.verticalGradient(listOf(Color(0x00000000), Color(0x33000000), Color(0xE0000000)))),
                )
            }
        }

        // Both the artwork and the preview cover the corner where the large icon would go. In that
        // case the icon moves beside the title, smaller.
        val hasArt = images.isNotEmpty() || preview != null
        Box(Modifier.fillMaxSize().padding(if (big) 32.dp else 22.dp)) {
            // Com capa/prévia, a insígnia vira um logotipo compacto ao lado do título (abaixo);
            // sem capa, fica o ícone grande no canto.
            if (!hasArt) {
                BrandIconView(c.icon, Modifier.size(iconSize).align(Alignment.TopEnd))
            }
            Column(Modifier.align(Alignment.BottomStart), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (hasArt) {
                        BrandIconView(c.icon, Modifier.size(if (big) 64.dp else 48.dp))
                    }
                    Text(
                        c.title,
                        color = Color.White,
                        fontSize = if (big) 44.sp else 30.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
                Text(c.subtitle, color = Color(0xFFF1F1F6), fontSize = if (big) 20.sp else 16.sp)
            }
        }
    }
}

// ——— Spotlight: Ao Vivo grande à esquerda; Filmes/Séries empilhados à direita ——————————

@Composable
private fun Spotlight(
    first: FocusRequester,
    art: HomeArt,
    livePreview: (@Composable (Modifier) -> Unit)?,
    onChoose: (HomeChoice) -> Unit,
) {
    Row(
        Modifier.fillMaxSize().padding(start = 48.dp, end = 48.dp, top = 24.dp, bottom = 40.dp),
        horizontalArrangement = Arrangement.spacedBy(28.dp),
    ) {
        // Live gets weight 1.5 against 1 for the column, so it takes 60% of the width left after
        // the 28 dp gap.
        Tile(CHOICES[0], Modifier.weight(1.5f).fillMaxHeight().focusRequester(first), 150.dp, big = true, images = art.live, offset = 0, preview = livePreview, onChoose = onChoose)
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Offsets 1 and 2 stagger the first cover change against the Live tile's offset 0.
            Tile(CHOICES[1], Modifier.weight(1f).fillMaxWidth(), 80.dp, images = art.movies, offset = 1, onChoose = onChoose)
            Tile(CHOICES[2], Modifier.weight(1f).fillMaxWidth(), 80.dp, images = art.series, offset = 2, onChoose = onChoose)
        }
    }
}

// ——— Barra inferior: três botões-faixa embaixo ————————————————————————————

@Composable
private fun BottomBar(first: FocusRequester, onChoose: (HomeChoice) -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(start = 48.dp, end = 48.dp, bottom = 36.dp),
        verticalArrangement = Arrangement.Bottom,
    ) {
        Row(
            Modifier.fillMaxWidth().height(120.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Only the first button takes the initial-focus requester.
            CHOICES.forEachIndexed { i, c ->
                BarButton(c, Modifier.weight(1f).fillMaxHeight().then(if (i == 0) Modifier.focusRequester(first) else Modifier), onChoose)
            }
        }
    }
}

@Composable
private fun BarButton(c: Choice, modifier: Modifier, onChoose: (HomeChoice) -> Unit) {
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(18.dp)
    // The same focus pattern as Tile, but without scaling; focus shows only as a lighter
    // background and a white border.
    Row(
        modifier
            .onFocusChanged { focused.value = it.isFocused }
            .clip(shape)
            .background(if (focused.value) Color(0x40FFFFFF) else Color(0x1FFFFFFF))
            .border(if (focused.value) 3.dp else 0.dp, if (focused.value) Color.White else Color.Transparent, shape)
            .clickable { onChoose(c.choice) }
            .focusable()
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandIconView(c.icon, Modifier.size(72.dp))
        Text(c.title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
    }
}

// ——— Cards: três cartões altos lado a lado, centralizados ————————————————————

@Composable
private fun Cards(
    first: FocusRequester,
    art: HomeArt,
    livePreview: (@Composable (Modifier) -> Unit)?,
    onChoose: (HomeChoice) -> Unit,
) {
    BoxWithConstraints(
        Modifier.fillMaxSize().padding(top = 4.dp, bottom = 28.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Example: with maxHeight 600 dp, each card is 516 dp tall and 344 dp wide. Three cards
        // plus two 48 dp gaps come to 1128 dp.
        val h = maxHeight * 0.86f
        val w = h * 2f / 3f
        // Proporção 2:3, com 86% da altura disponível.
        Row(horizontalArrangement = Arrangement.spacedBy(48.dp)) {
            CHOICES.forEachIndexed { i, c ->
                Tile(
                    c,
                    Modifier.size(w, h).then(if (i == 0) Modifier.focusRequester(first) else Modifier),
                    90.dp,
                    images = imagesFor(art, c.choice),
                    offset = i,
                    // O preview vai só no cartão Ao Vivo.
                    preview = if (c.choice == HomeChoice.LIVE) livePreview else null,
                    onChoose = onChoose,
                )
            }
        }
    }
}

/** As imagens de [art] para o cartão [c]. */
private fun imagesFor(art: HomeArt, c: HomeChoice): List<String> = when (c) {
    HomeChoice.LIVE -> art.live
    HomeChoice.MOVIES -> art.movies
    HomeChoice.SERIES -> art.series
}

private const val ROTATE_MS = 6000L

/**
 * Capa de um cartão da home: uma imagem por vez (a troca entra em crossfade), avançando sozinha
 * a cada [ROTATE_MS] enquanto não estiver pausada. Só o Ao Vivo ([mosaic]) usa a imagem inteira,
 * reduzida e centrada; nele, se uma capa falhar, pula para a seguinte.
 */
@Composable
private fun TileArtwork(
    images: List<String>,
    mosaic: Boolean,
    offset: Int,
    paused: Boolean,
    modifier: Modifier,
) {
    // Tile only calls this when images is non-empty, so the modulo is safe. The start index is
    // offset wrapped to the list size: offset 2 with 3 images starts at 2, and with 1 image starts
    // at 0. Keying on images resets the index when a new list arrives.
    val i = remember(images) { mutableStateOf(offset % images.size) }
    // This restarts whenever paused flips. Focusing the tile cancels the loop, and leaving focus
    // starts it again, including the staggered first delay.
    LaunchedEffect(images, paused) {
        if (paused) return@LaunchedEffect
        // Primeira troca defasada pelo offset, para os cartões não trocarem todos juntos; daí em
        // diante, todos com o mesmo intervalo fixo.
        delay((offset + 1) * 2000L)
        while (true) {
            // This wraps back to 0 past the last image. With a single image the index stays 0, so
            // Crossfade never animates.
            i.value = (i.value + 1) % images.size
            delay(ROTATE_MS)
        }
    }
    Box(modifier) {
        // Crossfade is keyed on the index, so each advance fades the old cover into the new one
        // over 900 ms.
        Crossfade(targetState = i.value, animationSpec = tween(900), label = "capa") { slide ->
            if (mosaic) {
                // Ao Vivo: a imagem inteira (`Fit`), centrada e reduzida.
                Box(Modifier.fillMaxSize().padding(bottom = 90.dp), contentAlignment = Alignment.Center) {
                    // The bottom padding keeps the reduced image above the title area. The image
                    // takes 55% of the remaining box in each direction.
                    AsyncImage(
                        model = images[slide],
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxSize(0.55f),
                        onError = { if (images.size > 1) i.value = (slide + 1) % images.size },
                    )
                }
            } else {
                AsyncImage(
                    model = images[slide],
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // Véu escuro, para o texto embaixo ficar legível.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0x33000000), Color(0x66000000), Color(0xE0000000)),
                    ),
                ),
        )
    }
}
