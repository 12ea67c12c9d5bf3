/*
 * Property delegate that stores its view model inside a WrappingViewModel. The provider keys that
 * wrapper by the property name, so the instance lasts as long as the provider's store keeps the
 * wrapper.
 */
package il.co.jaldaza.cemeterynavigation.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal abstract class ViewModelProperty<This, out VM>(
    private val create: () -> VM
) : ReadOnlyProperty<This, VM> {

    private var vm: VM? = null
    override fun getValue(
        thisRef: This,
        property: KProperty<*>
    ): VM {
        // After the first read the local cache skips the provider. On a first read, create() runs
        // only when the wrapper is still empty, so a view model already stored is reused.
        if (vm == null) {
            getViewModelProvider(thisRef)
                .get(property.name, WrappingViewModel::class.java)
                .apply{
                    if(this.vm == null) {
                        this.vm = create()
                            ?: throw RuntimeException("the view-model created by create() must not be null.")
                    }
                }.vm
                .also {
                    @Suppress("UNCHECKED_CAST")
                    this.vm = it as VM?
                }
        }
        return vm!!
    }

    protected abstract fun getViewModelProvider(thisRef: This): ViewModelProvider

    protected abstract fun getLifecycle(thisRef: This): Lifecycle
}
