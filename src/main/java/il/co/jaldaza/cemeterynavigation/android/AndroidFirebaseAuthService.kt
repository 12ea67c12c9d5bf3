/*
 * Maps the signed-in Firebase user to the app's user type, or null when nobody is signed in. It is
 * read again on every access.
 */
package il.co.jaldaza.cemeterynavigation.android

import com.google.firebase.auth.FirebaseAuth
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.services.signIn.FirebaseAuthService

class AndroidFirebaseAuthService : FirebaseAuthService {
  override val currentUser: user? get() =
    FirebaseAuth.getInstance().currentUser?.run {
      user(
        uid = uid,
        email = email,
        image = "$photoUrl",
        name = displayName
      )
    }
}
