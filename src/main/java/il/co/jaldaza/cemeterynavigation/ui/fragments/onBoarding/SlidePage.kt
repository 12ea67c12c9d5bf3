/*
 * Models one slide as a sealed type whose title and message are either string resource ids or
 * plain strings. getTitle and getMessage resolve ids through a Context only when called, so a page
 * holds no Context.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding

import android.content.Context
import androidx.annotation.StringRes
import java.io.Serializable

sealed class SlidePage : Serializable {
    abstract val image: Int
    abstract val showNew: Boolean

    class Res(
        @param:StringRes val title: Int,
        @param:StringRes val message: Int,
        override val image: Int,
        override val showNew: Boolean = false
    ) : SlidePage() {
    }

    class Strings(
        val title: String,
        val message: String,
        override val image: Int,
        override val showNew: Boolean = false
    ) : SlidePage() {
    }

    /**
     * SlidePage is sealed, so this when must cover every subclass, as must the one in getMessage.
     */
    fun getTitle(context: Context): String {
      return when(this) {
        is Res -> context.getString(title)
        is Strings -> title
      }
    }

    fun getMessage(context: Context): String {
      return when(this) {
        is Res -> context.getString(message)
        is Strings -> message
      }
    }
}
