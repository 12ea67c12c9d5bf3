/*
 * Persists whether the user signed in as an employee and mirrors that to Reports as the UserKind
 * user property. At construction the stored value is reported; setUserSignedAsEmployee stores true
 * and reports again.
 */
package il.co.jaldaza.cemeterynavigation.services.userKindService

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import kotlinx.serialization.builtins.serializer

class UserPropertiesService(
    private val reports: Reports,
    sharedPreferencesService: SharedPreferencesService
) {
    companion object : ServiceLocator.Key<UserPropertiesService>

    private val sharedPreferences =
        sharedPreferencesService.bundle("UserPropertiesService")

    /**
     * Nothing in this class sets the flag back to false.
     */
    private val userHasSignedAsEmployee =
        sharedPreferences.property("userSignedAsEmployee", Boolean.serializer())

    init {
        updateUserProperties()
    }

    fun setUserSignedAsEmployee() {
        // This write must come first, because updateUserProperties reads the stored value.
        userHasSignedAsEmployee.value = true
        updateUserProperties()
    }

    private fun updateUserProperties() {
        reports.setUserProperty(
            Reports.UserProperty.UserKind,
            if (userHasSignedAsEmployee.value == true) "employee" else "normal",
        )
    }
}
