/*
 * Gets a photo for a task, either from an image picker or the camera, shrinks it, and gives the
 * JPEG bytes to TakePhotoVM for upload. On first creation it checks the camera permission,
 * requesting it if needed, then opens a chooser. onActivityResult either copies the picked image
 * into photoFile or uses the camera's output already written there, then passes the file on to be
 * compressed. Once the dialog is shown, setupViews observes vm.uploadState under a lifetime that
 * onDismiss ends. On success it reports the result string to listener.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.task

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.AUTHORITY_FILE_PROVIDER
import il.co.jaldaza.cemeterynavigation.ui.REQUEST_CODE_IMAGE_CAPTURE
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.task.TakePhotoVM
import il.co.jaldaza.kmp.reactive.ManualLifetime
import il.co.jaldaza.kmp.reactive.manualLifetime
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

import java.io.File
import java.io.FileOutputStream

import kotlin.math.floor

class TakePhotoDialogFragment: DialogFragment() {
    private val vm by lazyViewModel { TakePhotoVM() }
    /**
     * Created anew in setupViews each time the dialog is shown, and ended in onDismiss, so it is
     * unset until the first show.
     */
    lateinit var lifetime: ManualLifetime
    /**
     * Must be assigned by the caller before an upload succeeds, because the Success branch reads
     * it and an unassigned lateinit throws.
     */
    lateinit var listener: Listener

    interface Listener {
        fun onPhotoShouldSet(url: String)
    }

    /**
     * One fixed path in the app's internal files dir, shared by the camera output URI and the
     * copied picks. It is lazy so requireContext runs only once the fragment is attached.
     */
    private val photoFile: File by lazy {
        val dir = requireContext().filesDir
            ?: throw RuntimeException("Cannot get external files dir.")
        File(dir, "taskTakenPhoto.jpg")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment has a non-null bundle, so a rotation does not launch a second
        // permission request or chooser.
        if (savedInstanceState == null) {
            openCameraWithPermissionRequest()
        }
    }

    private fun openCameraWithPermissionRequest() {
        val permissions = arrayOf(
            Manifest.permission.CAMERA
        )
        val isAllPermissionGranted = permissions.all {
            ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
        if (!isAllPermissionGranted) {
            // The request code is the one matched in onRequestPermissionsResult, and the answer
            // arrives there later, not here.
            requestPermissions(permissions, 8196)
        } else {
            openFileOrCameraChoose()
        }
    }

    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            openFileOrCameraChoose()
        } else {
            Toast.makeText(
                requireContext(),
                requireContext().getText(R.string.camera_permission_is_missing),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            8196 -> {
                // An empty grantResults (request interrupted) counts as not granted.
                val permissionGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                onCameraPermissionResult(permissionGranted)
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.tasks_task_update_photo_title)
            .setNegativeButton(R.string.cancel_noun, null)
            .setView(R.layout.tasks_fragment_take_photo)
            .create()
        // Touching outside no longer closes the dialog, so a running upload cannot be dropped that
        // way; the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false)
        // The layout's views exist only after show, so the lookups in setupViews wait for this
        // callback.
        dialog.setOnShowListener {
            setupViews()
        }
        return dialog
    }

    private fun setupViews() {
        val dialog = requireDialog() as AlertDialog
        val fetchView = dialog.findViewById<FetchView>(R.id.takePhoto_fetch)
        val uploadedView = dialog.findViewById<View>(R.id.takePhoto_uploadedView)
        val uploadingView = dialog.findViewById<View>(R.id.takePhoto_uploadingView)
        val uploadingText = dialog.findViewById<TextView>(R.id.tasks_photo_uploading_text)
        lifetime = manualLifetime()
        fetchView.setOnErrorButtonClick { vm.retry() }
        vm.uploadState.observe(lifetime) { uploadState ->
            when (uploadState) {
                // Null means no image has been handed to the view model yet.
                null -> fetchView.showLoading("")
                is Loading -> {
                    fetchView.displayChild(uploadingView)
                    // info is read as a fraction when it is a Double: 0.437 becomes floor(43.7) =
                    // 43, giving "… (43%)". Any other info leaves the text unchanged.
                    val progress = uploadState.info as? Double
                    if (progress != null) {
                        var text =
                            requireContext().getString(R.string.tasks_task_update_photo_uploading_message_dots)
                        val percents = floor(progress.times(100)).toInt()
                        text += " ($percents%)"
                        uploadingText.text = text
                    }
                }
                is Failure -> fetchView.showError(uploadState.error)
                is Success -> {
                    fetchView.displayChild(uploadedView)
                    // Dismissing first ends the lifetime through onDismiss, and the listener is
                    // still called afterwards within this same callback.
                    dismiss()
                    listener.onPhotoShouldSet(uploadState.result)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Ends the observer started on show, so it stops touching this dialog's views once it is
        // gone; a dialog dismissed before its show never started one.
        if (::lifetime.isInitialized) lifetime.endLifetime()
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoURI = FileProvider.getUriForFile(
            requireContext(),
            AUTHORITY_FILE_PROVIDER,
            photoFile
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE)
        } else {
            Toast.makeText(
                requireContext(),
                R.string.tasks_task_update_photo_no_camera_app,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Public, so a caller may open the chooser directly as well. The file picker is the main
     * intent and the camera capture is added as an extra choice. Both carry photoFile's content
     * URI, so a camera shot lands in photoFile; the request code is matched in onActivityResult.
     */
    fun openFileOrCameraChoose() {
        val chooserTitle = requireContext().getString(R.string.p_deceased_report_form1_photo_source_title)
        val intentFile = Intent(Intent.ACTION_GET_CONTENT)
        intentFile.type = "image/*"
        intentFile.putExtra(MediaStore.EXTRA_OUTPUT, imageFileProviderUri())
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageFileProviderUri())
        val chooser = Intent.createChooser(intentFile, chooserTitle)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intentCamera))
        startActivityForResult(chooser, 599)
    }

    private fun imageFileProviderUri(): Uri {
        return FileProvider.getUriForFile(
            requireContext(),
            AUTHORITY_FILE_PROVIDER,
            photoFile
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            599 -> {
                // Any result other than OK, such as a cancelled chooser, closes the whole dialog.
                if (resultCode == RESULT_OK) {
                    // A picked file is copied into photoFile; a camera shot is already written there.
                    val fileUri = data?.data
                    if (fileUri != null) {
                        // The file is deleted and created again so the copy starts from an empty
                        // file even if an earlier photo was left there.
                        photoFile.delete()
                        photoFile.parentFile?.mkdirs()
                        photoFile.createNewFile()
                        val input = requireContext().contentResolver.openInputStream(fileUri)!!
                        input.use { inputStream ->
                            FileOutputStream(photoFile).use { output ->
                                inputStream.copyTo(output)
                            }
                        }
                    }
                    // Reached on both paths. A camera result carries no data URI here, so this
                    // relies on the camera app having written photoFile.
                    setImageFromPhotoFile()
                } else {
                    dismiss()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setImageFromPhotoFile() {
        val imageData = compressBitmapNew(photoFile)
        // The file is removed once its bytes are in memory, so the next pick or shot starts
        // without it.
        photoFile.delete()
        vm.setImage(imageData)
    }
}
