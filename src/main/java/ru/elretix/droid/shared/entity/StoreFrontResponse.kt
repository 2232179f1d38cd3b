/*
 * Wraps the storefront list of StoreFrontItem entries from a response.
 */
package ru.elretix.droid.shared.entity

data class StoreFrontResponse(val storefront: List<StoreFrontItem>)
