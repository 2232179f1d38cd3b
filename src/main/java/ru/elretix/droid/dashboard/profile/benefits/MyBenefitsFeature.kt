/*
 * Loads a list of sales into screen state with loading, empty and error flags. Msg.Init sets the
 * loading state and issues Cmd.GetSales. The command handler fetches sales from the repository,
 * converts them and answers with Msg.SetSales, or with Msg.InitFailure if anything throws. The
 * update function folds these messages into a new State.
 */
package ru.elretix.droid.dashboard.profile.benefits

import ru.elretix.droid.dashboard.profile.benefits.MyBenefitsFeature.Cmd
import ru.elretix.droid.dashboard.profile.benefits.MyBenefitsFeature.Msg
import ru.elretix.droid.dashboard.profile.benefits.MyBenefitsFeature.State
import ru.elretix.droid.shared.converters.BenefitsConverter
import ru.elretix.droid.shared.entity.SalePresentation
import ru.elretix.droid.shared.repos.SalesRepository
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class MyBenefitsFeature(
    salesRepository: SalesRepository,
    benefitsConverter: BenefitsConverter
) : ViewModelFeature<State, Cmd, Msg, Any>(
    State(),
    setOf(Msg.Init),
    { msg, state ->
        when (msg) {
            // Only the flags change here, so any sales list from an earlier load stays in state
            // alongside the error.
            Msg.InitFailure -> Update(
                state.copy(
                    isLoading = false,
                    isErrorVisible = true
                )
            )
            // Clearing isEmpty and isErrorVisible lets a repeated Init restart from a plain
            // loading state, while the previous sales are kept until SetSales arrives.
            Msg.Init -> Update(
                state.copy(
                    isLoading = true,
                    isEmpty = false,
                    isErrorVisible = false
                ),
                Cmd.GetSales
            )
            is Msg.SetSales -> Update(
                state.copy(
                    isLoading = false,
                    isEmpty = msg.sales.isEmpty(),
                    sales = msg.sales
                )
            )
        }
    },
    { cmd ->
        when (cmd) {
            Cmd.GetSales -> {
                try {
                    // A null result from getSales() fails at !! and, like any error from the
                    // converter, falls into the catch below.
                    SideEffect(
                        Msg.SetSales(
                            benefitsConverter.toPresentation(salesRepository.getSales()!!)
                        )
                    )
                } catch (e: Throwable) {
                    SideEffect(Msg.InitFailure)
                }
            }
        }
    }
) {
    // isLoading starts as true, so the initial state already shows loading before Msg.Init is
    // handled.
    data class State(
        val isLoading: Boolean = true,
        val isEmpty: Boolean = false,
        val isErrorVisible: Boolean = false,
        val sales: List<SalePresentation> = listOf()
    )

    sealed class Msg {
        object Init : Msg()
        object InitFailure : Msg()
        data class SetSales(val sales: List<SalePresentation>) : Msg()
    }

    sealed class Cmd {
        object GetSales : Cmd()
    }
}
