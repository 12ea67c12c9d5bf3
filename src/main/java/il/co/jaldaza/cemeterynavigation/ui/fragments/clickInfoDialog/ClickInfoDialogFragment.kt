/*
 * Bottom sheet that shows a tapped item's details. create sets the input, which is held through
 * argumentProperty, and onCreate hands it to the view model. onViewCreated then binds the view
 * model's poi state to the component using viewLifecycleOwner, the owner scoped to the fragment's
 * view.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel

class ClickInfoDialogFragment : BottomSheetDialogFragment() {
	private var input by argumentProperty<ClickInfoInput>()
	private val vm by lazyViewModel { ClickInfoViewModel() }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		vm.init(input)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
			ClickInfoComponent.createView(inflater.context, container)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val component = ClickInfoComponent.hold(view)
		component.bind(vm.poi.state, viewLifecycleOwner)
	}


	companion object {
		fun create(input: ClickInfoInput) = ClickInfoDialogFragment().apply {
			this.input = input
		}
	}
}
