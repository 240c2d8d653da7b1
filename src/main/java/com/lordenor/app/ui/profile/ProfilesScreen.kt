/*
 * Shows a profile picker that switches between two full-screen states: a grid of visible profiles
 * and an editor for one profile's name and avatar. ProfilesScreen holds the editMode flag and the
 * profile being edited. While editing is non-null, it composes only ProfileEditor and returns
 * early, so its own back handler, focus effect and grid leave the composition. Outside edit mode,
 * a tile click goes to onChoose. In edit mode, or through the pill under the active profile, a
 * click sets editing instead. The editor passes the name and avatar to onSave with the profile id,
 * then clears editing so the grid comes back.
 */
package com.lordenor.app.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.data.profile.AVATAR_COUNT
import com.lordenor.app.data.profile.PROFILE_NAME_MAX
import com.lordenor.app.data.profile.Profile
import com.lordenor.app.ui.focusHighlight
import kotlinx.coroutines.delay

/**
 * Quem está assistindo? — grade de perfis + "Adicionar perfil" + edição.
 *
 * Entrar no modo edição expõe o lápis para todos. Editar o ativo e clicar no marcado com
 * o lápis abre a tela de edição. A edição carrega o nome digitável e um avatar escolhível.
 */
@Composable
fun ProfilesScreen(
    profiles: List<Profile>,
    active: Int,
    isTv: Boolean,
    onChoose: (Int) -> Unit,
    onSave: (Int, String, Int) -> Unit,
    onBack: (() -> Unit)?,
    onAdd: () -> Int? = { null },
) {
    val colors = LocalAppColors.current
    // editMode and editing are remembered before the early return, so they survive while the
    // editor is open. editMode is not reset on save or cancel, so the grid comes back still in
    // edit mode.
    var editMode by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<Profile?>(null) }

    editing?.let { target ->
        ProfileEditor(
            profile = target,
            isTv = isTv,
            onCancel = { editing = null },
            onSave = { name, avatar -> onSave(target.id, name, avatar); editing = null },
        )
        return
    }

    // Voltar: sai do modo edição antes de sair da tela.
    BackHandler(enabled = editMode || onBack != null) {
        if (editMode) editMode = false else onBack?.invoke()
    }

    // Foco inicial no primeiro perfil visível, após um breve atraso.
    val first = remember { FocusRequester() }
    // Keyed on Unit, this runs each time this part enters the composition, including every return
    // from the editor, so focus goes back to the first visible profile. runCatching swallows the
    // exception requestFocus throws when the requester is not yet attached to a laid-out tile.
    LaunchedEffect(Unit) {
        delay(120)
        runCatching { first.requestFocus() }
    }

    Column(
        Modifier.fillMaxSize().background(colors.background).statusBarsPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This 1f weight and the 1.4f weight at the bottom split the leftover height 1:1.4, so the
        // block sits a little above centre. With 240 dp spare, 100 dp go above and 140 dp below.
        Spacer(Modifier.weight(1f))
        Text(
            if (editMode) "Escolha o perfil para editar" else "Quem está assistindo?",
            color = Color.White,
            fontSize = if (isTv) 30.sp else 26.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(if (isTv) 40.dp else 32.dp))

        val size = if (isTv) 150.dp else 130.dp
        // Só os perfis visíveis; o tile "Adicionar perfil" aparece ao final
        // apenas quando existe algum perfil oculto.
        val shown = profiles.filter { it.shown }
        val canAdd = profiles.any { !it.shown }
        // null vira o tile "Adicionar perfil".
        val items = shown + if (canAdd) listOf<Profile?>(null) else emptyList()
        // TV puts every item in a single row, while phone splits them into pairs. For example,
        // three visible profiles plus the add tile give rows [A, B] and [C, add]. An odd count
        // leaves one item in the last row.
        val rows = if (isTv) listOf(items) else items.chunked(2) // celular: grade 2 colunas.

        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(if (isTv) 36.dp else 28.dp)) {
                row.forEach { p ->
                    if (p == null) {
                        // onAdd returns the new profile's id or null, and the default returns
                        // null, so by default the tile opens nothing. A returned id is matched
                        // against the profiles list of the current composition.
                        AddProfileTile(size) {
                            // Se um perfil foi criado, abre o editor já nele.
                            onAdd()?.let { newId ->
                                editing = profiles.first { it.id == newId }
                            }
                        }
                        // return@forEach ends only this item's lambda; the loop goes on with the
                        // next entry of the row.
                        return@forEach
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // current is false in edit mode, so the active profile drops its primary
                        // border while the pencil overlays show. Only the first visible profile
                        // gets the focusRequester, the target of the initial focus effect.
                        ProfileTile(
                            profile = p,
                            size = size,
                            current = p.id == active && !editMode,
                            editMode = editMode,
                            modifier = if (p.id == shown.first().id) Modifier.focusRequester(first) else Modifier,
                        ) {
                            // The same tile click either picks the profile or opens it in the
                            // editor, depending on editMode.
                            if (editMode) editing = p else onChoose(p.id)
                        }
                        // The pill shows under the active profile in both modes and opens the
                        // editor directly, without entering edit mode.
                        if (p.id == active) {
                            Text(
                                "✎  Editar",
                                modifier = Modifier
                                    .padding(top = 8.dp)
                                    .clip(RoundedCornerShape(50))
                                    .border(1.dp, colors.primary.copy(alpha = 0.6f), RoundedCornerShape(50))
                                    .focusHighlight(RoundedCornerShape(50))
                                    .clickable { editing = p }
                                    .padding(horizontal = 16.dp, vertical = 6.dp),
                                color = colors.primary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        } else {
                            // Non-active tiles get an empty 38 dp gap, so every tile in a row is
                            // as tall as the one carrying the pill.
                            Spacer(Modifier.height(38.dp))
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
        Spacer(Modifier.weight(1.4f))
    }
}

/**
 * Stands in for the null entry of the grid and tracks its own focus to switch the border, plus
 * sign and label between white and the muted colour.
 */
@Composable
private fun AddProfileTile(size: Dp, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    var focused by remember { mutableStateOf(false) }
    Column(
        Modifier
            .width(size)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(size)
                .padding(4.dp)
                .border(
                    2.dp,
                    if (focused) Color.White else colors.textMuted.copy(alpha = 0.6f),
                    RoundedCornerShape(14),
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text("+", color = if (focused) Color.White else colors.textMuted, fontSize = 56.sp, fontWeight = FontWeight.Light)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            "Adicionar perfil",
            color = if (focused) Color.White else colors.textMuted,
            fontSize = 16.sp,
            maxLines = 1,
        )
        Spacer(Modifier.height(38.dp)) // alinha a base com os tiles que têm "Editar"
    }
}

/**
 * Draws one avatar with the profile name below it. In edit mode, a dark translucent layer with a
 * pencil covers the avatar.
 */
@Composable
private fun ProfileTile(
    profile: Profile,
    size: Dp,
    current: Boolean,
    editMode: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier
            .width(size)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(size)
                .border(
                    3.dp,
                    when {
                        // Focus is checked before current, so a focused active tile shows a white
                        // border rather than the primary colour.
                        focused -> Color.White
                        current -> colors.primary
                        else -> Color.Transparent
                    },
                    RoundedCornerShape(14),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            Avatar(profile.avatar, Modifier.fillMaxSize().padding(4.dp), focused)
            if (editMode) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(4.dp)
                        .clip(RoundedCornerShape(12))
                        .background(Color.Black.copy(alpha = 0.45f)),
                    contentAlignment = Alignment.Center,
                ) { Text("✎", color = Color.White, fontSize = 40.sp) }
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            profile.name,
            color = if (focused) Color.White else colors.textMuted,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Cabeçalho ‹ Editar perfil [Salvar], nome digitável e o seletor de avatares. */
@Composable
private fun ProfileEditor(
    profile: Profile,
    isTv: Boolean,
    onCancel: () -> Unit,
    onSave: (String, Int) -> Unit,
) {
    val colors = LocalAppColors.current
    // Editor state is seeded from profile only when the editor enters the composition.
    // ProfilesScreen removes the editor on cancel or save, so each opening starts from the stored
    // name and avatar.
    var name by remember { mutableStateOf(profile.name) }
    // The avatar is kept as a MutableIntState object, not only a delegate, so the same state can
    // be handed to ProfileAvatarItem in the grid. The avatar delegate reads that state, so the
    // preview next to the name follows the selection.
    val avatarState = remember { mutableIntStateOf(profile.avatar) }
    var avatar by avatarState
    // On TV typing starts false, so the name shows as a clickable box and the text field appears
    // only after a click.
    var typing by remember { mutableStateOf(!isTv) } // celular: digita direto; TV: clique abre
    val requester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Back cancels without saving. This handler is the one in effect because the screen's own
    // handler is not composed while editing.
    BackHandler(onBack = onCancel)

    // Runs each time typing changes and moves focus into the text field only on TV, and only when
    // the field has just appeared. runCatching covers a requester that is not attached yet.
    LaunchedEffect(typing) { if (typing && isTv) runCatching { requester.requestFocus() } }

    Column(
        Modifier.fillMaxSize().background(colors.background).statusBarsPadding().padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "‹", modifier = Modifier.clip(RoundedCornerShape(10.dp)).focusHighlight().clickable(onClick = onCancel)
                    .padding(horizontal = 12.dp), color = colors.text, fontSize = 34.sp,
            )
            Text(
                "Editar perfil", modifier = Modifier.weight(1f).padding(start = 8.dp),
                color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold,
            )
            // Salvar hands over the current name and avatar exactly as they stand in state.
            Text(
                "Salvar", modifier = Modifier
                    .clip(RoundedCornerShape(10.dp)).background(colors.primary).focusHighlight()
                    .clickable { onSave(name, avatar) }
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                color = colors.onPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(16.dp))

        // Nome digitável (TV abre ao clicar; celular edita direto).
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(avatar, Modifier.size(if (isTv) 84.dp else 72.dp), true)
            Spacer(Modifier.width(16.dp))
            if (typing) {
                // onValueChange cuts the input to PROFILE_NAME_MAX characters on every change, so
                // a longer paste keeps only its first PROFILE_NAME_MAX characters.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.take(PROFILE_NAME_MAX) },
                    modifier = Modifier.weight(1f).focusRequester(requester),
                    label = { Text("Nome do perfil") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus(); if (isTv) typing = false }),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                        focusedBorderColor = colors.primary, focusedLabelColor = colors.primary,
                        cursorColor = colors.primary,
                    ),
                )
            } else {
                // Clicking sets typing, which swaps in the text field and triggers the focus
                // request above. Pressing Done in the field clears focus and, on TV, sets typing
                // back to false so this box returns.
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(colors.surface)
                        .focusHighlight().clickable { typing = true }
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) { Text("✎  $name", color = Color.White, fontSize = 20.sp) }
            }
        }

        Spacer(Modifier.height(18.dp))
        Text("Escolha um avatar", color = colors.textMuted, fontSize = 16.sp)
        Spacer(Modifier.height(10.dp))
        // Preenche o resto da tela: 8 colunas no TV, 3 no celular.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (isTv) 8 else 3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(4.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Avatares sequenciais 0..31.
            val ids = (0 until AVATAR_COUNT).toList()
            // ProfileAvatarItem receives the whole id list, the colours and the shared avatar
            // state. It returns a function that is invoked with the grid item scope as receiver
            // and the item's index, so each cell is found by index into ids rather than by the
            // item value.
            itemsIndexed(ids) { index, _ -> ProfileAvatarItem(ids, colors, avatarState).invoke(this, index) }
        }
    }
}
