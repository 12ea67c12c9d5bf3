/*
 * Sends reports to Firebase: events and user properties go to Analytics, and errors go to
 * Crashlytics.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import il.co.jaldaza.cemeterynavigation.services.reports.BasicReports
import il.co.jaldaza.cemeterynavigation.services.reports.Reports

class AndroidFirebaseReports(
  context: Context
) : BasicReports {

  private val analytics = FirebaseAnalytics.getInstance(context)
  private val crashlytics = FirebaseCrashlytics.getInstance()

  /**
   * Each pair becomes a string entry in the event's Bundle.
   */
  override fun event(name: String, vararg params: Pair<String, String>) =
    analytics.logEvent(name, bundleOf(*params))

  override fun logError(error: Throwable) =
    crashlytics.recordException(error)

  /**
   * The property's firebaseName is the Analytics key. A null value is passed through, which clears
   * the property in Analytics.
   */
  override fun setUserProperty(property: Reports.UserProperty, value: String?) =
    analytics.setUserProperty(property.firebaseName, value)
}
