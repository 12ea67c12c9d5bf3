/*
 * Serializable, mutable record of a user's uid, email, image and name.
 */
package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.Serializable

/**
 * All four fields accept null and can be reassigned.
 */
@Serializable
data class user(var uid: String?, var email: String?, var image:String?, var name: String?)
