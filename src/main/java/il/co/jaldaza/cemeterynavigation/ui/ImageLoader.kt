/*
 * Defines a loader that turns a file, URL, string, byte array, drawable resource or nothing into a
 * chainable request that ends with into. Typed ImageSource values and AppURL are converted onto
 * those overloads. The companion hands out instances built from GlideImageLoader through
 * ContextSingleton.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.content.Context
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

import il.co.jaldaza.navigation.data.AppURL

import java.io.File
import java.net.URL

interface ImageLoader {

    fun load(file: File?): RequestBuilder

    fun load(url: String?): RequestBuilder

    fun load(byteArray: ByteArray): RequestBuilder

    fun load(url: Void?): RequestBuilder

    fun load(url: URL?): RequestBuilder

    fun load(resId: Int): RequestBuilder

    /**
     * The when covers every sealed ImageSource subclass. Adding a new subclass fails to compile
     * until a branch for it is added here.
     */
    fun load(imageSource: ImageSource?): RequestBuilder = when (imageSource) {
        null -> load(null as Void?)
        is FileImageSource -> load(imageSource.file)
        is UrlImageSource -> load(imageSource.url)
        is DrawableResImageSource -> load(imageSource.resId)
        is StringImageSource -> load(imageSource.string)
        is BytesImageSource -> load(imageSource.byteArray)
    }

    /**
     * The AppURL is converted through its string form. java.net.URL throws MalformedURLException
     * if that text is not a valid URL.
     */
    fun load(url: AppURL?): RequestBuilder = load(if (url == null) null else URL(url.toString()))

    interface RequestBuilder {

        fun into(view: ImageView)

        fun placeHolder(resId: Int): RequestBuilder

        fun noPlaceHolder(): RequestBuilder

        fun default(resId: Int): RequestBuilder
    }

    companion object {
        fun with(context: Context): ImageLoader = instance.from(context)
        fun with(fragment: Fragment): ImageLoader = with(fragment.nnContext)

        private val instance = ContextSingleton(::GlideImageLoader)
    }
}

internal fun File.toImageSource(): ImageSource = FileImageSource(this)

internal fun URL.toImageSource(): ImageSource = UrlImageSource(this)

internal fun String.toImageSource(): ImageSource = StringImageSource(this)

internal fun ByteArray.toImageSource(): ImageSource = BytesImageSource(this)

internal fun @receiver:DrawableRes Int.toDrawableImageSource(): ImageSource =
    DrawableResImageSource(this)
