/*
 * Renders the details of a tapped item inside a fetch wrapper view. bind observes a LiveData of
 * Fetch results and hands each one to showItem on the fetch root. When the fetched value is
 * present it goes to show, which fills the title, text and image for either a point or the parking
 * spot. When it is null, showNotFound puts a message in the fetch root instead.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.toURL
import il.co.jaldaza.cemeterynavigation.ui.toDrawableImageSource
import il.co.jaldaza.cemeterynavigation.ui.toImageSource
import il.co.jaldaza.cemeterynavigation.ui.views.CategorizeImageView
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.views.showItem

class ClickInfoComponent(private val componentView: View) {
	internal val view_fetchRoot: FetchView = componentView.findViewById(R.id.clickInfo_fetchRoot)
	private val view_title: TextView = componentView.findViewById(R.id.clickInfo_title)
	private val view_content: TextView = componentView.findViewById(R.id.clickInfo_content)
	private val view_image: CategorizeImageView = componentView.findViewById(R.id.clickInfo_image)
	private val context: Context = componentView.context

	internal fun show(clickInfo: ClickInfo) {
		when (clickInfo) {
			is ClickInfo.ofPoi -> clickInfo.poi.apply {
				view_title.setTextOrGone(name)
				view_content.setTextOrGone(info)

				// Image order: the point's own imageUrl first, else its category's imageUrl shown
				// as a category, else showNothing when both are null.
				if (imageUrl != null) view_image.component.showImage(imageUrl.toURL().toImageSource())
				else category.imageUrl?.toURL()?.toImageSource()?.let { view_image.component.showCategory(it) }
					?: kotlin.run { view_image.component.showNothing() }
			}
			ClickInfo.SavedParking -> {
				// Parking has no data of its own, so the title, text and icon come from fixed
				// resources, and the icon is shown fitted.
				view_title.setText(R.string.x_click_info_dialog_parking_title)
				view_content.setText(R.string.x_click_info_dialog_parking_content)
				view_image.component.showImageFit(R.drawable.ic_parking_place.toDrawableImageSource())
			}
		}
	}

	internal fun showNotFound() {
		view_fetchRoot.showMessage(context.getString(R.string.x_click_info_dialog_not_found))
	}

	/**
	 * Observation follows the given lifecycle owner, and a fetched value of null is treated as not
	 * found rather than as an error.
	 */
	fun bind(poi: LiveData<out Fetch<ClickInfo?>>, lifecycle: LifecycleOwner) {
		poi.observe(lifecycle) { poiFetch ->
			view_fetchRoot.showItem(poiFetch) {
				if (it != null) show(it)
				else showNotFound()
			}
		}
	}

	companion object : ViewComponentCreator<ClickInfoComponent> by layoutComponentCreator(layoutId = R.layout.component_click_info,
			hold = ::ClickInfoComponent)
}
