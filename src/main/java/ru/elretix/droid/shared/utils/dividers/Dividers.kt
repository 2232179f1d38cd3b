/*
 * Extension functions that add spacing or line decorations to a RecyclerView. The dp gaps are
 * converted to pixels before being passed to the rekukler DSL.
 */
package ru.elretix.droid.shared.utils.dividers

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rerekt.rekukler.dsl.dividerItemDecoration
import ru.elretix.droid.shared.utils.getDp

/**
 * Decorations of the app's lists: gaps between items of the default, regular and medium sizes, and a
 * thin line between items.
 */
private const val DEFAULT_SPACE_DP = 8
private const val REGULAR_SPACE_DP = 16
private const val MEDIUM_SPACE_DP = 12

/**
 * The gap is given in pixels: getDp turns DEFAULT_SPACE_DP (8) into the pixel count for the
 * screen's density.
 */
fun RecyclerView.applyDefaultVerticalDecoration() =
    dividerItemDecoration(getDp(DEFAULT_SPACE_DP), RecyclerView.VERTICAL)

fun RecyclerView.applyRegularVerticalDecoration() =
    dividerItemDecoration(getDp(REGULAR_SPACE_DP), RecyclerView.VERTICAL)

fun RecyclerView.applyMediumVerticalDecoration() =
    dividerItemDecoration(getDp(MEDIUM_SPACE_DP), RecyclerView.VERTICAL)

/**
 * Uses the same 12 dp gap as the medium vertical decoration, but for a list laid out horizontally.
 */
fun RecyclerView.applyMediumHorizontalDecoration() =
    dividerItemDecoration(getDp(MEDIUM_SPACE_DP), RecyclerView.HORIZONTAL)

fun RecyclerView.applyLineDividerDecoration() =
    addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
