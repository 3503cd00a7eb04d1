/*
 * Holds the screen list that Gson parses from the screen map JSON.
 */
package com.bradenex.informus.logging

data class ScreenMapResponse(
    var screens : List<Screen>
)
