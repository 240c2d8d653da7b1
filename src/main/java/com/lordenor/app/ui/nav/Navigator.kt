/*
 * Keeps a back stack of Screen values and publishes its top on current. Every mutating call ends
 * with publish, so the flow matches the stack's last element.
 */
package com.lordenor.app.ui.nav

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Stack-based navigator that publishes the top screen on a StateFlow.
 */
class Navigator(start: Screen = Screen.Welcome) {
    /**
     * Starts with the start screen, and back never pops below one entry.
     */
    private val stack = ArrayDeque<Screen>(listOf(start))
    private val _current = MutableStateFlow(start)
    val current: StateFlow<Screen> = _current.asStateFlow()

    fun go(screen: Screen) { stack.addLast(screen); publish() }

    /**
     * Swaps the top entry, so back skips the replaced screen.
     */
    fun replace(screen: Screen) { stack.removeLast(); stack.addLast(screen); publish() }

    /** Returns false when already at the root. */
    fun back(): Boolean {
        if (stack.size <= 1) return false
        stack.removeLast()
        publish()
        return true
    }

    /**
     * Drops all history, so a following back returns false.
     */
    fun home() { stack.clear(); stack.addLast(Screen.Home); publish() }

    private fun publish() { _current.value = stack.last() }
}
