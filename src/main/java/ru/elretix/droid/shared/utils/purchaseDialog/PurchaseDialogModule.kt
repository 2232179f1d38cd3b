/*
 * Koin module that, inside the scope declared for PurchaseDialogFragment, supplies
 * PurchaseDialogFeature instances built from four values passed at injection time plus a
 * PurchaseHandler, AnalysisEventsController and PurchaseRepository resolved from the container.
 */
package ru.elretix.droid.shared.utils.purchaseDialog

import org.koin.dsl.module
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController

val purchaseDialogModule = module {
    // Parameters are destructured by position, so callers pass sku, bookId, targetType, bookPrice
    // in that order, while the constructor takes bookPrice before targetType.
    scope<PurchaseDialogFragment> {
        // Registered as a module-level factory under the root scope qualifier
        this@module.factory { (sku: String, bookId: Int?, targetType: Constants.TargetType, bookPrice: Float?) ->
            PurchaseDialogFeature(
                sku,
                bookId,
                bookPrice,
                targetType,
                get<PurchaseHandler>(),
                get<AnalysisEventsController>(),
                get<PurchaseRepository>()
            )
        }
    }
}
