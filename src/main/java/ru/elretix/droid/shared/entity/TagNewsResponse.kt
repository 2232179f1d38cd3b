/*
 * Maps the JSON key object onto the property item, which holds the tagged news list.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.annotations.SerializedName

data class TagNewsResponse(@SerializedName("object") val item: TagNews)
