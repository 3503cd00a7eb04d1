package com.bradenex.informus.constants

/**
 * This class will hold app-wide constants for selected modules of the application
 */
enum class AppModule {
    /**
     * Ordinals follow declaration order, so reordering these constants changes any ordinal-based
     * value.
     */
    PendingFeedback,
    Feedback,
    EditFeedback,
    SubmittedFeedback,
    SafetyEvent
}
