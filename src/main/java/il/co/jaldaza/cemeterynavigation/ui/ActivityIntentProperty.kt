/*
 * Stores an Activity's delegated properties as Serializable extras on its intent, keyed by
 * property name. The companion's invoke returns one of two shared instances, nullable or not, so
 * no new delegate is made per property.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Intent

import java.io.Serializable

internal class ActivityIntentProperty private constructor(nullable: Boolean) :
    AbstractArgumentProperty<Activity>(nullable, objectName = "Activity") {
  companion object {
    private val nonnull = ActivityIntentProperty(false)
    private val nullable = ActivityIntentProperty(true)
    operator fun invoke(nullable: Boolean): ActivityIntentProperty {
      return if (nullable) {
        ActivityIntentProperty.nullable
      } else {
        ActivityIntentProperty.nonnull
      }
    }
  }

  override fun setValue(thisRef: Activity, name: String, value: Serializable) {
    thisRef.intent.putExtra(name, value)
  }

  override fun getValue(thisRef: Activity, name: String): Serializable? {
    // The safe call lets an Activity with no intent read as absent rather than fail.
    return thisRef.intent?.getSerializableExtra(name)
  }
}
