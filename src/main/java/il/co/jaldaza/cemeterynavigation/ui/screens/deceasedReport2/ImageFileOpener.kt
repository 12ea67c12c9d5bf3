/*
 * Lets the user pick an image, or take a photo when the CAMERA permission is held, and leaves the
 * result in one file. The flow runs from openCameraOrFileDialog, through a permission request if
 * needed, to the chooser. The owning fragment checks request codes with
 * supportsRequestPermissionResult and supportsActivityResult and passes each result to the
 * matching handler.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.AUTHORITY_FILE_PROVIDER
import java.io.File

/**
 * Lets the user pick an image or take a photo into [file]. The fragment passes its activity and
 * permission results on; the camera is offered only once its permission is granted.
 */
class ImageFileOpener(
    private val fragment: Fragment,
    private val file: File,
    private val onResult: (File?) -> Unit,
) {

    fun openCameraOrFileDialog() {
        val permission = ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA)
        if (permission == PackageManager.PERMISSION_GRANTED) {
            openChooser(withCamera = true)
        } else {
            // The answer comes back through onRequestPermissionResult, which opens the chooser
            // whether or not the permission was granted.
            fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
        }
    }

    private fun openChooser(withCamera: Boolean) {
        val context = fragment.requireContext()
        val intentFile = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        val chooser = Intent.createChooser(intentFile, context.getString(R.string.p_deceased_report_form1_photo_source_title))
        if (withCamera) {
            // The camera writes the photo straight into the file.
            val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, AUTHORITY_FILE_PROVIDER, file))
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intentCamera))
        }
        // The result comes back to the fragment's onActivityResult under REQUEST_CODE_IMAGE.
        fragment.startActivityForResult(chooser, REQUEST_CODE_IMAGE)
    }

    fun supportsActivityResult(requestCode: Int) = requestCode == REQUEST_CODE_IMAGE

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled chooser never calls onResult.
        if (resultCode != Activity.RESULT_OK) return
        // A picked image comes as a content URI and is copied into the file.
        data?.data?.let { uri ->
            file.parentFile?.mkdirs()
            fragment.requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        }
        // On success onResult always gets the file and never null, although its type allows null.
        onResult(file)
    }

    fun supportsRequestPermissionResult(requestCode: Int) = requestCode == REQUEST_CODE_CAMERA_PERMISSION

    /**
     * An empty grantResults, as when the request is interrupted, counts as a refusal.
     */
    fun onRequestPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Without the camera permission only picking a file is offered.
        openChooser(withCamera = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * These two codes tell the image result apart from the permission result, so they must differ
     * from any other request codes the fragment uses.
     */
    private companion object {
        const val REQUEST_CODE_IMAGE = 1201
        const val REQUEST_CODE_CAMERA_PERMISSION = 1202
    }
}
