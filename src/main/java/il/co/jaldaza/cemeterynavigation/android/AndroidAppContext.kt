/*
 * Android AppContext that gives the locale from the JVM default, the instance id from Firebase,
 * the build's debug flag, the platform name and a fixed version string.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.kmp.time.KmpLocale
import il.co.jaldaza.kmp.time.toKmp
import java.util.Locale

class AndroidAppContext(
  context: Context,
) : AppContext {
  /**
   * Reads Locale.getDefault on every call, so it follows the device's current default locale.
   */
  override fun currentLocale(): KmpLocale =
    currentLocaleJava().toKmp()

  override fun instanceId(): String? =
    FirebaseInstanceId.getInstance().id

  /**
   * True in debug builds.
   */
  override fun debugMode(): Boolean = il.co.jaldaza.cemeterynavigation.BuildConfig.DEBUG

  override fun platform(): String = "Android"

  /**
   * Hard-coded here, not read from the build configuration.
   */
  override fun versionString(): String = "2.4.0"

  fun currentLocaleJava() = Locale.getDefault()
}
