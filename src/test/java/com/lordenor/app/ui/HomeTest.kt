/*
 * Runs the welcome, profile and home flows through MainActivity on top of AppTest, using its
 * launch, click, wait and back helpers and its app, container, xtream and rule members. Most tests
 * drive the screens first. They then read back what ProfileStore, PrefsFavoritesStore or the
 * container's repositories hold, so the assertions cover saved state as well as what is shown. The
 * last test calls HomeLayout, HomeBackground and HomeArtworkRepository directly, without launching
 * anything.
 */
package com.lordenor.app.ui

import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import com.lordenor.app.AppTest
import com.lordenor.app.data.appJson
import com.lordenor.app.data.profile.PrefsProfileStorage
import com.lordenor.app.data.profile.ProfilesData
import com.lordenor.app.data.progress.PrefsFavoritesStore
import com.lordenor.app.data.profile.ProfileStore
import com.lordenor.app.ui.home.HomeArtworkRepository
import com.lordenor.app.ui.home.HomeBackground
import com.lordenor.app.ui.home.HomeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J4 welcome, J5 profiles and J6 home through MainActivity and the Xtream replacement. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    @Test
    fun welcomeShowsThePanelsTextsThenHomeGreetsTheOwnersFirstName() {
        start()
        waitFor("Seja bem-vindo")
        rule.onNodeWithText("MARIA SILVA").assertExists()
        rule.onNodeWithText("Bom te ver por aqui!").assertExists()
        rule.onNodeWithText("Manutenção domingo às 3h.").assertExists()
        // No key or tap: Welcome moves on by itself.
        waitFor("O que vamos assistir hoje?", 20_000)
        // Home greets with the first word of the owner's name that Welcome showed in capitals,
        // written in title case.
        waitFor("Olá, Maria")
        // A new ProfileStore over the same preferences reads back what the app saved.
        assertEquals("Maria", ProfileStore(PrefsProfileStorage(app)) { "" }.current.name)
    }

    @Test
    fun aRevealedAndRenamedProfileIsChosenAndGreetedByHome() {
        startAtHome()
        rule.onAllNodes(hasClickAction())[0].performClick() // the avatar in Home's header
        waitFor("Quem está assistindo?")
        click("Adicionar perfil")
        waitFor("Editar perfil")
        rule.onNode(hasSetTextAction()).performTextClearance()
        // The name is typed with spaces on both sides; the profile button and the saved name read
        // without them, so the editor trims on save.
        rule.onNode(hasSetTextAction()).performTextInput("  Lucas  ")
        click("Salvar")
        waitFor("Quem está assistindo?")
        click("Lucas")
        waitFor("Olá, Lucas")
        val saved = ProfileStore(PrefsProfileStorage(app)) { "" }
        // Adding one profile to the defaults makes the new one active as 3.
        assertEquals(3, saved.active.value)
        assertEquals("Lucas", saved.current.name)
        assertTrue(saved.current.shown)
        // Favourites follow the chosen profile.
        container.movieFavorites.toggle("5001")
        // Movie favourites go under the key "p3|movies" for profile 3, while the plain "movies"
        // key stays empty.
        assertEquals(setOf("5001"), PrefsFavoritesStore(app, "p3|movies").ids.value)
        assertEquals(emptySet<String>(), PrefsFavoritesStore(app, "movies").ids.value)
    }

    @Test
    fun withTheFirstProfileHiddenTheFirstShownOneTakesTheFocus() {
        // Only the profile with id 0 is set to invisible; the others keep the default values.
        val profiles = ProfileStore.defaults("Maria").map { if (it.id == 0) it.copy(visible = false) else it }
        PrefsProfileStorage(app).save(appJson.encodeToString(ProfilesData.serializer(), ProfilesData(profiles, 1)))
        app.onCreate() // the app starts on these saved profiles
        startAtHome()
        rule.onAllNodes(hasClickAction())[0].performClick() // the avatar in Home's header
        waitFor("Quem está assistindo?")
        // Gives the picker 200 ms to place focus before the check that it landed on the first
        // shown profile.
        passTime(200)
        rule.onNode(hasText("Perfil 2") and hasClickAction()).assertIsFocused()
    }

    @Test
    fun homeLoadsArtworkAndEachChoiceOpensItsSection() {
        startAtHome()
        // Artwork loads in the background, so the test waits until the movie posters arrive.
        rule.waitUntil(15_000) { container.homeArt.art.value.movies.isNotEmpty() }
        val art = container.homeArt.art.value
        assertEquals(3, art.movies.size)
        // Every series artwork URL must point at the Xtream server under test.
        assertTrue(art.series.all { it.startsWith(xtream.url) })
        assertEquals("201", art.previewChannel)
        click("Ao Vivo")
        waitFor("Buscar canal")
        back()
        click("Filmes")
        waitFor("Adicionados recentemente")
        back()
        click("Séries")
        waitFor("Vale das Sombras")
        back()
        // Clickable node 1 is the gear, after the avatar at index 0.
        rule.onAllNodes(hasClickAction())[1].performClick() // the gear
        waitFor("Configurações")
    }

    @Test
    fun layoutAndBackgroundKeysFallBackAndPostersAreNewestFirst() {
        // The space-padded key still maps to BOTTOM_BAR, and an unknown key gives null.
        assertEquals(HomeLayout.BOTTOM_BAR, HomeLayout.fromKey(" bottom_bar "))
        assertNull(HomeLayout.fromKey("mosaico"))
        // Lowercase "neon" resolves to HOLOGRAM but "NEON" to NEON, so these keys are not matched
        // without regard to case.
        assertEquals(HomeBackground.HOLOGRAM, HomeBackground.fromKey("neon"))
        assertEquals(HomeBackground.NEON, HomeBackground.fromKey("NEON"))
        // The 15 pairs of time and URL come down to 10 posters. The newest, time 20, comes first,
        // and the ftp URL is dropped.
        val posters = HomeArtworkRepository.pickPosters(
            listOf(1L to "http://a", 3L to "http://b", 2L to "ftp://c", 5L to "http://a") + (10L..20L).map { it to "http://p$it" },
        )
        assertEquals(10, posters.size)
        assertEquals("http://p20", posters.first())
        assertTrue("ftp://c" !in posters)
    }
}
