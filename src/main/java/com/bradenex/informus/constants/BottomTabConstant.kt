package com.bradenex.informus.constants

/**
 * Contains the set of possible top level tabs on the user's home screen
 */
enum class BottomTabConstant {
    /**
     * Inserting a tab shifts the ordinals of every later constant.
     */
    CaseSelection,
    SafetyEvent,
    More
}
