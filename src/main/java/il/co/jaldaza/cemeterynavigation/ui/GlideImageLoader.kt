/*
 * Implements ImageLoader with Glide. Each non-null load wraps a request from one RequestManager in
 * NormalRequestBuilder. URL input is passed on through the string overload, and null input of any
 * type goes to the Void overload. Callers chain placeholder and default options on the returned
 * builder and finish with into, which starts the load. Files skip both Glide caches.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.net.URL

internal class GlideImageLoader(context: Context) : ImageLoader {

    /**
     * This manager is created once, so every request this loader builds comes from the context
     * given to the constructor.
     */
    private val requestManager: RequestManager = Glide.with(context)

    override fun load(url: URL?): ImageLoader.RequestBuilder {
        if (url == null) return load(null as Void?)
        // Backslashes become forward slashes before parsing. For example, a URL whose text is
        // a\b.png is loaded as a/b.png through the string overload.
        val str: String = url.toString().replace('\\', '/')
        return load(str)
    }

    override fun load(file: File?): ImageLoader.RequestBuilder {
        if (file == null) return load(null as Void?)
        // Disk and memory caching are both off. If a file at the same path is rewritten, the next
        // load reads the new content instead of a cached image.
        val requestBuilder = requestManager.load(file)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
        return NormalRequestBuilder(requestBuilder)
    }

    override fun load(url: String?): ImageLoader.RequestBuilder {
        if (url == null) return load(null as Void?)
        val requestBuilder = requestManager.load(Uri.parse(url))
        return NormalRequestBuilder(requestBuilder)
    }

    override fun load(byteArray: ByteArray): ImageLoader.RequestBuilder {
        val requestBuilder = requestManager.load(byteArray)
        return NormalRequestBuilder(requestBuilder)
    }

    override fun load(url: Void?): ImageLoader.RequestBuilder {
        // Glide gets a null model here. What the view then shows depends on the options chained on
        // the returned builder.
        val requestBuilder = requestManager.load(null as String?)
        return NormalRequestBuilder(requestBuilder, isNull = true)
    }

    override fun load(resId: Int): ImageLoader.RequestBuilder {
        // Zero is rejected with IllegalArgumentException before any request is built, because zero
        // is never a valid Android resource id.
        require(resId != 0) { "resId must not be zero." }
        val requestBuilder = requestManager.load(resId)
        return NormalRequestBuilder(requestBuilder)
    }

    /**
     * Adapts a Glide request to ImageLoader.RequestBuilder. Each option method applies a Glide
     * RequestOptions to the wrapped request and returns this, so calls can be chained.
     */
    private class NormalRequestBuilder internal constructor(
        private val requestBuilder: com.bumptech.glide.RequestBuilder<Drawable>,
        private val isNull: Boolean = false,
    ) : ImageLoader.RequestBuilder {

        private var errorSet: Boolean = false
        private var placeHolderSet: Boolean = false

        override fun into(view: ImageView) {
            // This is the final call. It adds fit-center scaling and starts the load into the
            // view, so every option must be chained before it.
            requestBuilder.apply(RequestOptions.fitCenterTransform()).into(view)
        }

        override fun noPlaceHolder(): ImageLoader.RequestBuilder {
            // A null placeholder means the view shows nothing while the image is loading.
            requestBuilder.apply(RequestOptions.placeholderOf(null))
            placeHolderSet = true
            return this
        }

        override fun placeHolder(resId: Int): ImageLoader.RequestBuilder {
            requestBuilder.apply(RequestOptions.placeholderOf(resId))
            placeHolderSet = true
            return this
        }

        override fun default(resId: Int): ImageLoader.RequestBuilder {
            // The default image is Glide's error drawable. It appears when the load fails, not
            // while the load is running.
            return error(resId)
        }

        private fun error(resId: Int): ImageLoader.RequestBuilder {
            requestBuilder.apply(RequestOptions.errorOf(resId))
            errorSet = true
            return this
        }
    }

    private class NullRequestBuilder : ImageLoader.RequestBuilder {

        private var defaultSet = false
        private var placeHolderSet = false
        private var imageRes = 0

        override fun into(view: ImageView) {
            view.setImageResource(imageRes)
        }

        override fun noPlaceHolder(): ImageLoader.RequestBuilder {
            check(!placeHolderSet) { "placeHolderSet" }
            placeHolderSet = true
            return this
        }

        override fun placeHolder(resId: Int): ImageLoader.RequestBuilder {
            check(!placeHolderSet) { "placeHolderSet" }
            placeHolderSet = true
            if (!defaultSet) imageRes = resId
            return this
        }

        override fun default(resId: Int): ImageLoader.RequestBuilder {
            check(!defaultSet) { "defaultSet" }
            defaultSet = true
            imageRes = resId
            return this
        }
    }

    private class ResRequestBuilder internal constructor(private val resId: Int) :
        ImageLoader.RequestBuilder {

        override fun into(view: ImageView) {
            view.setImageResource(resId)
        }

        override fun noPlaceHolder(): ImageLoader.RequestBuilder {
            return this
        }

        override fun placeHolder(resId: Int): ImageLoader.RequestBuilder {
            return this
        }

        override fun default(resId: Int): ImageLoader.RequestBuilder {
            return this
        }
    }


}
