/*
 * Holds a nullable token and six nullable Boolean flags, three for pushes and three for email;
 * null stays distinct from false.
 */
package ru.elretix.droid.shared.entity

data class UserConfig(
		val android_firebase_token: String?,
		val pushes_system_enable: Boolean?,
		val pushes_groups_enable: Boolean?,
		val pushes_promo_enable: Boolean?,
		val email_system_enable: Boolean?,
		val email_groups_enable: Boolean?,
		val email_promo_enable: Boolean?
)
