/*
 * Reports each resumed fragment to Firebase Analytics as the current screen. When a
 * FragmentActivity is created, one shared callback is registered with recursion on, so nested
 * child fragments are reported too. On resume it sends the name from screenNameForFragment, or
 * null when there is none, plus the fragment's class name.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.google.firebase.analytics.FirebaseAnalytics

internal class AnalyticsScreenNameSetterCallbacks : AbstractActivityLifecycleCallbacks() {
  private val fragmentCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
      screenNameForFragment(f).let {
        val activity = f.activity!!
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, it?.analyticsName, f::class.java.simpleName)
      }
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    (activity as? FragmentActivity)?.apply {
      supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallback, true)
    }
  }
}
