/*
 * Shows one image from a URL string in a full-screen dialog, with a zoomable ImageViewTouch and a
 * close button. create() stores the URL on a new instance. Once the view exists, onViewCreated
 * wires the close button and starts loadImage(). Glide's callbacks then move the FetchView through
 * its loading, error and finished states. After a failed load, the retry button simply runs
 * loadImage() again.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.screens.FullScreenDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView

import it.sephiroth.android.library.imagezoom.ImageViewTouch

import java.net.URL

class ImageDialogFragment : FullScreenDialogFragment() {
    /**
     * Read by loadImage(), so it has to be set before the view is created, as create() does.
     */
    private var url: String by argumentProperty()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! calls throw if no dialog or window exists at this point; the fade style applies
        // to the dialog window's animations.
        dialog!!.window!!.attributes.windowAnimations = R.style.animation_dialog_fade
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.image_close)
            .setOnClickListener {
                close()
            }

        loadImage()
    }

    private fun loadImage() {
        // The loading state is set before each request, including every retry, since the retry
        // button calls this method again.
        requireView().findViewById<FetchView>(R.id.image_fetch).showLoading()
        Glide.with(this)
            .load(url)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?,
                                          model: Any?,
                                          target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean {
                    // A null GlideException is replaced by a generic Exception, so showError
                    // always gets a non-null cause.
                    requireView().findViewById<FetchView>(R.id.image_fetch).showError(e ?: Exception("Unknown error when loading image."))
                    requireView().findViewById<FetchView>(R.id.image_fetch).setOnErrorButtonClick { loadImage() }
                    requireView().findViewById<FetchView>(R.id.image_fetch).isVisible = true
                    // Returning false leaves Glide's default failure handling for the target in
                    // place.
                    return false
                }

                override fun onResourceReady(resource: Drawable?,
                                             model: Any?,
                                             target: Target<Drawable>?,
                                             dataSource: DataSource?,
                                             isFirstResource: Boolean): Boolean {
                    // On success the FetchView is hidden and its message cleared, leaving only the
                    // image in view.
                    requireView().findViewById<FetchView>(R.id.image_fetch).isGone = true
                    requireView().findViewById<FetchView>(R.id.image_fetch).showMessage("")
                    // Returning false lets Glide put the drawable into the ImageViewTouch as
                    // usual.
                    return false
                }

            })
            .into(requireView().findViewById<ImageViewTouch>(R.id.image_image))
    }

    companion object {
        fun create(url: URL): ImageDialogFragment {
            // Delegates through the URL's string form.
            return create(url.toString())
        }

        fun create(url: String): ImageDialogFragment {
            val fragment = ImageDialogFragment()
            // Assigned on the fresh instance before it is returned, so the value is in place
            // before any lifecycle callback reads it.
            fragment.url = url
            return fragment
        }
    }
}
