/*
 * Computes a truncated whole-number listening percentage: fullTime 45 over totalDuration 120 gives
 * 37.5, which becomes 37.
 */
package ru.elretix.droid.shared.converters

import ru.elretix.droid.shared.entity.BookProgressModel
import ru.elretix.droid.shared.entity.BookProgressPresentation

class ToProgressPresentationMapper {

    operator fun invoke(model: BookProgressModel): BookProgressPresentation =
        BookProgressPresentation(
            bookId = model.bookId,
            type = model.type,
            imageUrl = model.imageUrl,
            progressPercent = (model.fullTime.toFloat() / model.totalDuration * 100).toInt()
        )
}
