package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.view.View

/**
 * Use to wrap views as a one behaviour together.
 * For example a play/pause button in a media app
 * that gets information (the relevant info) and shows it.
 */
@Deprecated("Please do not use it. It's redundant")
interface ViewComponent{
    /**
     * The view this component wraps and shows.
     */
    val componentView : View

}
