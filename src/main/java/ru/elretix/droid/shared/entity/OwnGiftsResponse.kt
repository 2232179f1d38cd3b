/*
 * Groups gifts into two lists, received and sended, in one value.
 */
package ru.elretix.droid.shared.entity

data class OwnGiftsResponse(val received: List<Gift>, val sended: List<Gift>)
