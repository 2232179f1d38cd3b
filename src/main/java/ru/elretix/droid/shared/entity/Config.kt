/*
 * Wraps a user config that may be null.
 */
package ru.elretix.droid.shared.entity

data class Config(val config: UserConfig?)
