/*
 * Uploads the bytes passed to setImage through TasksRepo and reports progress as the fraction of
 * bytes sent. uploadState stays null until an image has been set.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.task

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.manualRetryable

class TakePhotoVM: BaseViewModel() {

    internal val repo: TasksRepo = inject(TasksRepo)

    internal val imageBytes = MutableLiveData<ByteArray?>(null)
    private val imageSet = MutableLiveData(false)

    private val uploadRetryable = manualRetryable {
        // The upload result is returned no sooner than one second after the upload starts.
        withLeastTime(1000) {
            val bytes = imageBytes.value ?: error("imageBytes is null.")
            repo.uploadImage(
                bytes,
                null,
                onFileProgress = { bytesSent ->
                    loadingInfo(bytesSent.toDouble() / bytes.size)
                }
            )
        }
    }

    val uploadState = combine(uploadRetryable.state, imageSet) { uploadState, iS ->
        if (!iS) null else uploadState
    }


    fun retry() = uploadRetryable.retry()

    fun setImage(imageBytes: ByteArray) {
        this@TakePhotoVM.imageBytes.value = imageBytes
        this@TakePhotoVM.imageSet.value = true
        // The refresh comes last because the upload reads imageBytes and throws an error if it is
        // null.
        uploadRetryable.refresh()
    }

}
