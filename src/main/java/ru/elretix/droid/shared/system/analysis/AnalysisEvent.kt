/*
 * Groups one string per analytics service; only adjust is required, others default to null.
 */
package ru.elretix.droid.shared.system.analysis

data class AnalysisEvent(
    val adjust: String,
    val facebook: String? = null,
    val appMetrica: String? = null,
    val firebase: String? = null
)
