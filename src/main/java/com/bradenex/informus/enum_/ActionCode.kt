/*
 * Declares four action codes as enum constants: SAA, SAD, SAGA and SAGD.
 */
package com.bradenex.informus.enum_

enum class ActionCode {
    SAA,
    SAD,
    SAGA,
    SAGD
}
