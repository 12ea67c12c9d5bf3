package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.kmp.utils.isLetter

/**
 * A letter outside the Hebrew alef..tav range.
 */
private fun Char.isNonHebrewLetter() = ('א' > this || 'ת' < this) && isLetter()
