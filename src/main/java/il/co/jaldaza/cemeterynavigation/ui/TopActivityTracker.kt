/*
 * Tracks the foreground activity through application-wide lifecycle callbacks and reports each
 * change to the optional onChange callback. Started and resumed mark the activity as top. Stopped
 * clears it only if that activity is still the top, and paused only logs.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.util.Log

internal class TopActivityTracker(
    application: android.app.Application,
    private val onChange: ((Activity?) -> Unit)?
) {
    /**
     * Every assignment calls onChange, even when the same activity is set again, as happens when
     * resume follows start.
     */
    var topActivity: Activity? = null
        set(value) {
            field = value
            onChange?.invoke(value)
        }

    init {
        application.registerActivityLifecycleCallbacks(object : AbstractActivityLifecycleCallbacks() {
            override fun onActivityStarted(activity: Activity) {
                if(LOG_TRACKER) Log.d("TopActivity", "started: " + activity)
                topActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                if(LOG_TRACKER) Log.d("TopActivity", "resumed: " + activity)
                topActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                if(LOG_TRACKER) Log.d("TopActivity", "paused: " + activity)
            }

            override fun onActivityStopped(activity: Activity) {
                if(LOG_TRACKER) Log.d("TopActivity", "stopped: " + activity)
                if (topActivity == activity) {
                    topActivity = null
                }
            }
        })
    }
}
