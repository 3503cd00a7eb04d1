/*
 * Lets an object supply its own screen name, or null.
 */
package com.bradenex.informus.logging

interface CustomScreenNameInstance {
    fun getCustomScreenName(): String?
}
