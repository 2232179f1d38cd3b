// Stand-in for Readium's Injectable (org.readium.r2.shared): names the folder of injected resources.
package org.readium.r2.shared

/**
 * Only Style is defined here; Readium's Injectable also has Script and Font.
 */
enum class Injectable(val rawValue: String) {
    Style("styles")
}
