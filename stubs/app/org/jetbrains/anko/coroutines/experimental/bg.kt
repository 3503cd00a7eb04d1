// Stand-in for anko-coroutines (org.jetbrains.anko.coroutines.experimental), written for this
// project, with only the members the app calls.
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.experimental.CoroutineDispatcher
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.newFixedThreadPoolContext

/**
 * Background pool for blocking work such as network calls: two threads per processor.
 */
val POOL: CoroutineDispatcher = newFixedThreadPoolContext(2 * Runtime.getRuntime().availableProcessors(), "bg")

/**
 * Runs [block] on [POOL]; await the result from the calling coroutine.
 */
fun <T> bg(block: () -> T): Deferred<T> = async(POOL) { block() }
