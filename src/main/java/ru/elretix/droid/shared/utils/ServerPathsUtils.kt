/*
 * Sorts a deep-link path by the first fragment it contains and pairs that type with the text after
 * the fragment. Both subscription kinds pair with null, and a path that contains no fragment gives
 * null.
 */
@file:JvmName("ServerPathsKt")

package ru.elretix.droid.shared.utils

fun getTypeAndIdForDeeplinkData(path: String) = when {
    ServerPaths.AUDIOBOOK.path in path -> ServerPaths.AUDIOBOOK to path.substringAfter(ServerPaths.AUDIOBOOK.path)
    ServerPaths.GROUP.path in path -> ServerPaths.GROUP to path.substringAfter(ServerPaths.GROUP.path)
    ServerPaths.AUTHOR.path in path -> ServerPaths.AUTHOR to path.substringAfter(ServerPaths.AUTHOR.path)
    ServerPaths.SUBSCRIPTION.path in path -> ServerPaths.SUBSCRIPTION to null
    ServerPaths.INVITATION.path in path -> ServerPaths.INVITATION to path.substringAfter(ServerPaths.INVITATION.path)
    ServerPaths.SUBSCRIPTION_REQUEST.path in path -> ServerPaths.SUBSCRIPTION_REQUEST to null
    // "/-/" appears inside every other fragment, so this branch must stay last; for example,
    // "/-/a/42" gives AUDIOBOOK to "42".
    ServerPaths.PROMO_OR_AUTH.path in path -> ServerPaths.PROMO_OR_AUTH to path.substringAfter(ServerPaths.PROMO_OR_AUTH.path)
    else -> null
}
