/*
 * Stores the latest non-null destination query from a live source in a preferences bundle, through
 * a timeout property configured with settings.timeoutDuration. The secondary constructor wires
 * this to NavigationService.destinationQueryLive with a 24-hour timeout. Reads return whatever the
 * property yields, and clearing writes null.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus

import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.getValue
import il.co.jaldaza.kmp.reactive.setValue
import il.co.jaldaza.kmp.time.Duration
import il.co.jaldaza.kmp.time.hours
import il.co.jaldaza.navigation.data.DestinationQuery

internal class UserNavigationStatusImpl(
        settings: Settings,
        private val preferencesService: SharedPreferencesService,
): UserNavigationStatus {
    constructor(
            navigationService: NavigationService,
            preferencesService: SharedPreferencesService
    ): this(
            settings = Settings(
                    navigationService.destinationQueryLive,
                    24.hours
            ),
            preferencesService = preferencesService
    )

    /**
     * The delegate reads and writes the "query" key of this bundle with the DestinationQuery
     * serializer; settings is a plain constructor parameter used only here and in init, so it is
     * not kept as a field.
     */
    private var query: DestinationQuery? by preferencesService.bundle("service-user-navigation-status")
            .timeoutProperty("query", DestinationQuery.serializer(), settings.timeoutDuration)


    // region reactive map
    init {
        // Observed with Lifetime.forever, so each new destination query overwrites the stored one
        // for the whole life of this instance; the null of an inactive navigation is not stored.
        settings.navigationQuery.observe(Lifetime.forever){ if (it != null) setNavigationStatus(it) }
    }

    /**
     * May be null before any query has been observed or after a clear.
     */
    override fun getNavigationStatus() =
            query

    /**
     * A later non-null query from the observed source stores a new value again.
     */
    override fun clearNavigationStatus() {
        query = null
    }

    private fun setNavigationStatus(query: DestinationQuery) {
        this.query = query
    }

    /**
     * Passed straight to the primary constructor, so any live source and timeout can be supplied
     * in place of the navigation service's.
     */
    data class Settings(
            val navigationQuery: LiveData<DestinationQuery?>,
            val timeoutDuration: Duration
    )
    // endregion
}
