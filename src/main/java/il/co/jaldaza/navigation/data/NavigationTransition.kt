package il.co.jaldaza.navigation.data

/**
 * Which of origin and destination is null tells the subtype; code can branch on nullness alone.
 */
sealed class NavigationTransition {
    abstract val origin: PlaceReference?
    abstract val destination: PlaceReference?

    // Has a destination only
    data class Enter(override val destination: PlaceReference) : NavigationTransition() {
        override val origin = null
    }

    // Has an origin only
    data class Exit(override val origin: PlaceReference) : NavigationTransition() {
        override val destination = null
    }

    // Has both an origin and a destination
    data class Inside(override val origin: PlaceReference, override val destination: PlaceReference) : NavigationTransition()
}
