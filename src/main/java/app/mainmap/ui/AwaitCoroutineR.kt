package app.mainmap.ui

import h2.k3_2

/**
 * Unlike the sibling functions, this one calls n on the awaiter rather than g.
 */
internal suspend fun AwaitCoroutineR(awaiter: k3_2) {
    awaiter.n()
}
