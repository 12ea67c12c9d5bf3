package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased

/** Combines a deceased with a flag telling whether a reminder is set for it. */
data class DeceasedWithReminder(
    val deceased: ShortenedDeceased,
    val hasReminder: Boolean,
)
