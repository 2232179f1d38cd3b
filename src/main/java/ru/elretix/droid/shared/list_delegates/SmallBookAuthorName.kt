/*
 * Maps an author IdName to only its name, dropping the id.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.IdName

internal object SmallBookAuthorName : (IdName) -> CharSequence {
    override fun invoke(it: IdName): CharSequence {
        return it.name
    }
}
