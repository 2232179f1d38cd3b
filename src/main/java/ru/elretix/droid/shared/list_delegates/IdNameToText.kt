/*
 * Maps an IdName to its name for display as text.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.IdName

private object IdNameToText : (IdName) -> CharSequence {
    override fun invoke(it: IdName) = it.name
}
