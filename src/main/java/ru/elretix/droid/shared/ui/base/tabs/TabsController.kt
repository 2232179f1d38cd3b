/*
 * Marker interface with no members, so implementing it adds no methods.
 */
package ru.elretix.droid.shared.ui.base.tabs

interface TabsController
