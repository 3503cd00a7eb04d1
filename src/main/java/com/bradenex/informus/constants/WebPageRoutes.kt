package com.bradenex.informus.constants

/**
 * The pages of the InformUs web app that the app can open.
 */
enum class WebPageRoutes {
    /**
     * Adding a route makes every exhaustive when over this enum fail to compile until the new
     * route is handled.
     */
    SubmitFeedback,
    EditSubmittedFeedback,
    PendingCaseList,
    SubmittedCaseList,
    FacilityEventForm
}
