/*
 * Storefront section descriptor; its objects stay raw JSON and type may be null.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.JsonElement

import ru.elretix.droid.shared.Constants

data class StoreFrontItem(val title: String, val scroll: Scroll, val request: String, val type: Constants.TargetType?, val big: Boolean, val objects: JsonElement?)
