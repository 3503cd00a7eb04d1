package com.bradenex.informus.constants

/**
 * Encapsulates the possible roles that a user can have
 */
enum class UserRole {
    PHYSICIAN,
    ENTERPRISE,
    FACILITY,
    STAFF,
    /**
     * NONE is an ordinary constant, so an exhaustive when must still handle it.
     */
    NONE
}
