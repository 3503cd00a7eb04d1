// Stand-in for Anko's intent helpers (org.jetbrains.anko), written for this project, with only the
// members the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Builds an explicit Intent for the activity [T]; each pair in [params] becomes an extra.
 */
inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params)

/**
 * Adds FLAG_ACTIVITY_NEW_TASK and returns the same Intent.
 */
fun Intent.newTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

/**
 * Adds FLAG_ACTIVITY_CLEAR_TASK and returns the same Intent.
 */
fun Intent.clearTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) }
