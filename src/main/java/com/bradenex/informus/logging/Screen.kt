/*
 * Pairs an Android screen key with a display name, both defaulting to empty.
 */
package com.bradenex.informus.logging

data class Screen(
    val android: String = "",
    val name: String = ""
)
