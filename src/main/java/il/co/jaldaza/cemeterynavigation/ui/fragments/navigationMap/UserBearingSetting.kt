package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

/**
 * Whether the map bearing follows the device or stays fixed at a chosen value.
 */
sealed class UserBearingSetting {
    /**
     * The bearing is determined automatically
     */
    object Auto: UserBearingSetting()

    /**
     * The bearing is manually set
     */
    data class Manual(
        val bearing: Double
    ): UserBearingSetting()
}
