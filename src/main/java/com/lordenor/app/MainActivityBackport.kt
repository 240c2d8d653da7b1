package com.lordenor.app

/**
 * Has no members or constructor parameters, so instances carry no state.
 */
class MainActivityBackport
