/*
 * Supplies shared activity plumbing for a started-state coroutine Job, location permissions and
 * location settings checks. onStart swaps in a fresh active Job and onStop cancels it, so work
 * tied to that job stops once the activity stops. Permission requests flow through
 * requestAllPermissions and onRequestPermissionsResult into onLocationPermissionsResult. Settings
 * checks started by askLocationSettings answer through onActivityResult under
 * REQUEST_CHECK_SETTINGS.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStates
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Setting true replaces the job with a new active one and setting false cancels it, so the job
     * is active only between onStart and onStop. A cancelled job is never reused.
     */
    protected var activityIsStarted = false
        set(isStarted) {
            field = isStarted
            if (isStarted) {
                activityStartedJob = Job()
            } else {
                activityStartedJob.cancel()
            }
        }

    private fun onLocationSettingsResult() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onStart() {
        // Set before super.onStart and cleared after super.onStop, so the job stays active while
        // the superclass starts and stops attached fragments.
        activityIsStarted = true
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        activityIsStarted = false
    }

    /**
     * Calls finish without super, so the superclass back handling never runs.
     */
    override fun onBackPressed() {
        finish()
    }

    // stays cancelled until the activity is started
    private var activityStartedJob: CompletableJob = Job().apply { cancel() }

    /**
     * Each start creates a new Job, so callers should fetch this again after every start rather
     * than keep a cancelled one.
     */
    protected fun getActivityStartedJob() = activityStartedJob

    protected var onSupportNavigateUp: (() -> Unit)? = null

    /**
     * A set callback runs and the event counts as handled. When it is null, the superclass
     * decides.
     */
    override fun onSupportNavigateUp(): Boolean {
        return onSupportNavigateUp?.let {
            it()
            true
        } ?: super.onSupportNavigateUp()
    }

    // permissions /////////////////////////////////////////////////////////////////////////////////

    open protected fun onLocationPermissionsResult(granted: Boolean) =
        LocationPermissionsRequester.from(this).answerLocationPermissions(granted)

    /**
     * Launched on the main dispatcher because the check suspends and may open the system dialog
     * from this activity.
     */
    fun askLocationSettings(locationRequest: LocationRequest) {
        GlobalScope.launch(Dispatchers.Main) {
            startLocationResolutionForResult(
                this@BaseActivity,
                REQUEST_CHECK_SETTINGS,
                locationRequest
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CHECK_SETTINGS ->
                LocationSettingsStates.fromIntent(intent).run {
                    // Settings results that arrive while the activity is stopped are ignored.
                    if (activityIsStarted) {
                        when (resultCode) {
                            Activity.RESULT_OK -> true
                            Activity.RESULT_CANCELED -> false
                            else -> null
                        }
                        onLocationSettingsResult()
                    }
                }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * If every permission is already held, granted is reported at once with no system dialog.
     * Otherwise the answer comes later through onRequestPermissionsResult.
     */
    private fun requestAllPermissions(permissions: Array<out String>) {
        if (checkAllPermissions(permissions))
            onLocationPermissionsResult(true)
        else
            ActivityCompat.requestPermissions(
                this, permissions, REQUEST_PERMISSIONS_CODE
            )
    }

    /**
     * True only if each permission is granted. An empty array yields true.
     */
    private fun checkAllPermissions(permissions: Array<out String>) =
        permissions.all { ContextCompat.checkSelfPermission(this, it) == PERMISSION_GRANTED }

    /**
     * Every entry must be granted. For example, fine granted with coarse denied gives false.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) = when (requestCode) {
        // An empty grant array, as happens when the request is interrupted, counts as not
        // granted.
        REQUEST_PERMISSIONS_CODE ->
            onLocationPermissionsResult(
                grantResults.isNotEmpty() && grantResults.all { it == PERMISSION_GRANTED }
            )
        else ->
            super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
    }

    fun requestLocationPermissions() =
        requestAllPermissions(locationPermissionsValues)

    fun checkLocationPermissions() =
        checkAllPermissions(locationPermissionsValues)

    companion object {

        private const val TAG = "BaseActivity"
    }
}
