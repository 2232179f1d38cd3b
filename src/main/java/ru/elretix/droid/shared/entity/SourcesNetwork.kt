/*
 * Holds a list of source strings and a list of host strings.
 */
package ru.elretix.droid.shared.entity

data class SourcesNetwork(val sources: List<String>, val hosts: List<String>)
