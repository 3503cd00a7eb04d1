/*
 * Pairs a menu item's name with its description text.
 */
package com.bradenex.informus.models

data class MoreMenuItem(
    val name: String,
    val description: String
)
