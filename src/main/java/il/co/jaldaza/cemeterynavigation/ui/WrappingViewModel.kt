/*
 * Android ViewModel holding any object, and forwarding onCleared to it when that object is a
 * BaseViewModel.
 */
package il.co.jaldaza.cemeterynavigation.ui

import androidx.lifecycle.ViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel

class WrappingViewModel : ViewModel() {
    var vm: Any? = null

    override fun onCleared() {
        (vm as? BaseViewModel)?.onCleared()
    }
}
