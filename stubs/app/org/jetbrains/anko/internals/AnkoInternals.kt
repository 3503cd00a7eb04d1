// Stand-in for Anko's AnkoInternals (org.jetbrains.anko.internals), written for this project, with
// only the members the app calls.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent

object AnkoInternals {

    /**
     * Builds an explicit Intent for [clazz]. String, Int, Long and Boolean values in [params] are
     * put in as extras; any other value type is rejected.
     */
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            // Unlike Anko, which also takes Parcelable, Serializable, Bundle and more.
            when (value) {
                null -> intent.putExtra(key, null as String?)
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
