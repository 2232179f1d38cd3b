/*
 * Maps each emitted list of progress models to presentation objects with the repository's mapper
 * and forwards the whole list downstream.
 */
package ru.elretix.droid.shared.repos

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.shared.entity.BookProgressModel
import ru.elretix.droid.shared.entity.BookProgressPresentation

/**
 * Flow collector that map result to data presentation for view
 */
internal class ProgressBooksCollector(
        private val downstream: FlowCollector<List<BookProgressPresentation>>,
        private val repository: BooksRepository
) : FlowCollector<List<BookProgressModel>> {

    override suspend fun emit(value: List<BookProgressModel>) {
        // The mapper is read from the repository once per emitted list, not once per item.
        val mapper = repository.toProgressPresentationMapper
        downstream.emit(
                value.map { mapper.invoke(it) }
        )
    }

}
