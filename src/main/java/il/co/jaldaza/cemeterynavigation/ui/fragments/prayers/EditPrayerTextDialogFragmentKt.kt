@file:JvmName("EditPrayerTextDialogFragmentKt")

package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

// True when the text contains at least one Hebrew letter
fun CharSequence.isGoodForPrayerText(): Boolean = any { it in 'א'..'ת' }
