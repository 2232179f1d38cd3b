/*
 * Wraps an upstream flow of progress model lists so each collection passes through a new
 * ProgressBooksCollector, which turns every list into presentation objects for the given
 * collector.
 */
package ru.elretix.droid.shared.repos

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.shared.entity.BookProgressModel
import ru.elretix.droid.shared.entity.BookProgressPresentation

/**
 * Transform data to data presentation for progress books
 */
internal class ProgressBooksFlow(
        private val upstream: Flow<List<BookProgressModel>>,
        private val repository: BooksRepository
) : Flow<List<BookProgressPresentation>> {

    override suspend fun collect(collector: FlowCollector<List<BookProgressPresentation>>) {
        return upstream.collect(ProgressBooksCollector(collector, repository))
    }
}
