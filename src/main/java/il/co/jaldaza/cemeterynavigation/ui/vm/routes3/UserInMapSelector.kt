/*
 * Exposes the user-in-map flag only while a route is showing; otherwise it yields a constant null.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData

class UserInMapSelector(private val isUserInMap: LiveData<Boolean?>) : (Boolean)->LiveData<Boolean?> {
	override fun invoke(isRoute: Boolean): LiveData<Boolean?> {
		return if (isRoute) isUserInMap
		else ConstLiveData(null)
	}
}
