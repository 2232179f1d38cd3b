/*
 * Holds a ticket's ids, book counts, expiry, flags, purchased books and linked subscription,
 * mostly nullable.
 */
package ru.elretix.droid.shared.entity

data class Ticket(val id: Int?,
                  val saled_books: Int?,
                  val personal_books: Int?,
                  val subtype: String?,
                  val expired_at: Long?,
                  val cancel_in_app: Boolean,
                  val active: Boolean?,
                  val cancelled: Boolean?,
                  val purchases: List<BookNetwork>?,
                  val subscription: Subscription?) {

    /**
     * True only when id is set and active is exactly true, so id 5 with active null gives false;
     * cancelled and expired_at are not checked.
     */
    fun isActive(): Boolean = id != null && active == true
}
