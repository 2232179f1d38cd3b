/*
 * Models a server reply's status and optional message; each flag is an exact, case-sensitive
 * status match, so an unknown status leaves all three false.
 */
package ru.elretix.droid.shared.network.entity

data class DefaultResponse(
    val status: String,
    val message: String?
) {

    /* ===========================================================
     * Errors
     * ===========================================================
     */

    val isError: Boolean
        get() = status == "error"

    val isOk: Boolean
        get() = status == "ok"

    val isDeleted: Boolean
        get() = status == "deleted"

}
