/*
 * Calls render callbacks only for fields whose value in a new feature state differs from the state
 * the view currently shows. Callers pass the new state to with, whose block calls ifChanged once
 * per field. A null view state makes every callback fire, for example on the first render.
 */
package ru.elretix.droid.shared.ui.base.elm

class StateDiffer<State>(private val viewStateAccessor: () -> State?) {

    private val differ = Differ()
    private var featureState: State? = null

    inner class Differ() {
        fun <Field> ifChanged(accessor: (State) -> Field, areTheSame: (Field, Field) -> Boolean = { o1, o2 -> o1 == o2 }, callback: (Field) -> Unit) {
                // Returns without calling back if with has not yet stored a state.
                val field = accessor(featureState ?: return)
                val viewState = viewStateAccessor()
                if (viewState == null || !areTheSame(field, accessor(viewState))) {
                    callback(field)
                }
        }

        fun <Field> ifChanged(accessor: (State) -> Field, callback: (Field) -> Unit) {
                val field = accessor(featureState ?: return)
                val viewState = viewStateAccessor()
                if (viewState == null || field != accessor(viewState)) {
                    callback(field)
                }
        }
    }

    fun with(featureState: State, compare: Differ.() -> Unit) {
        this.featureState = featureState
        differ.compare()
    }
}
