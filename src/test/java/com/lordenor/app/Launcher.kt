package com.lordenor.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the real MainActivity under Robolectric (the host), prints the texts the screen shows and
 * saves a screenshot. With -Dlauncher.code=CODE it types the code into the activation screen,
 * submits it and prints the screen again. Run by start.sh; not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Ativação")).fetchSemanticsNodes().isNotEmpty() }
        show("1-start")
        val code = System.getProperty("launcher.code").orEmpty()
        if (code.isNotEmpty()) {
            rule.onNode(hasSetTextAction()).performTextInput(code)
            rule.onNode(hasText("Ativar")).performClick()
            // While the panel is asked the label gives way to a spinner; it comes back with the answer.
            rule.waitUntil(20_000) { rule.onAllNodes(hasText("Ativar")).fetchSemanticsNodes().isNotEmpty() }
            show("2-code")
        }
    }

    private fun show(name: String) {
        rule.waitForIdle()
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("=== screen $name ===")
        texts.forEach { println("  $it") }
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: ${file.path})")
    }
}
