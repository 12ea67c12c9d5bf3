/*
 * A camera preview surface that hands itself to its RtmpHelper only while a helper is set, the
 * surface exists, and both recording and camera permissions are granted. Setting a helper, the
 * surface callbacks and notifyPermissionChange all re-run one check that attaches or detaches, so
 * the helper's preview follows the surface's life.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.SurfaceHolder

import androidx.core.content.ContextCompat

import com.pedro.rtplibrary.view.OpenGlView

class RtmpCameraView(context: Context, attrs: AttributeSet?) : OpenGlView(context,
  attrs) {

  private val permissionSet = rtmpPermissionSet()
  private var surfaceCreated = false

  var rtmpHelper: RtmpHelper? = null
    set(value) {
      if (field === value) return
      // Release the old helper first, so its camera stops using this surface before the new helper
      // can claim it.
      field?.detachView(this)
      field = value
      updateViewAttachment()
    }

  init {
    holder.addCallback(object : SurfaceHolder.Callback {
      override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
      ) {
      }

      override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceCreated = false
        updateViewAttachment()
      }

      override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceCreated = true
        updateViewAttachment()
      }
    })
  }

  private fun hasPermissions(): Boolean {
    return permissionSet.all {
      ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
  }

  private fun updateViewAttachment() {
    val rtmpHelper = rtmpHelper
    if (rtmpHelper != null && surfaceCreated && hasPermissions()) {
      rtmpHelper.attachView(this)
    } else {
      rtmpHelper?.detachView(this)
    }
  }

  /**
   * Call after a permission request returns, since the view gets no callback when permissions
   * change.
   */
  fun notifyPermissionChange() {
    updateViewAttachment()
  }
}
