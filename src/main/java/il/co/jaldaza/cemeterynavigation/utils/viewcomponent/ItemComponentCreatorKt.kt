/*
 * Helpers that build and adapt creators. An item creator is made from a view creator and a typed
 * show lambda, and can be turned to another item type by a mapping. A view creator can be given a
 * setup step or a mapped component. Each wrapper passes createView on unchanged and acts only on
 * the held component or the item.
 */
@file:JvmName("ItemComponentCreatorKt")

package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * The transform runs on each showItem call, so a list of T can reuse a creator written for O.
 */
fun <T, O> ItemComponentCreator<O>.mapped(transform: (T) -> O): ItemComponentCreator<T> {
    class Mapped(val original: ItemComponentCreator<O>, val transform: (T) -> O) :
        ItemComponentCreator<T> {
        override val viewCreator get() = original.viewCreator
        override fun showItem(holder: Any, item: T) =
            original.showItem(holder, transform(item))
    }

    return Mapped(this, transform)
}


inline infix fun <reified VH : Any, T> ViewComponentCreator<out VH>.forItem(noinline show: VH.(T) -> Unit): ItemComponentCreator<T> =
    forItem(VH::class.java, show)


inline fun <reified VH : Any, T> ViewComponentCreator<out VH>.forItem2(
    noinline show: VH.(T) -> Unit
): ItemComponentCreator<T> = forItem(VH::class.java, show)


fun <VH : Any, T> ViewComponentCreator<out VH>.forItem(
    clazz: Class<out VH>,
    show: VH.(T) -> Unit
): ItemComponentCreator<T> {

    class ComponentCreatorImpl(
        val creator: ViewComponentCreator<out VH>,
        private val clazz: Class<out VH>,
        val show: VH.(T) -> Unit
    ) : ItemComponentCreator<T> {


        @Suppress("UNCHECKED_CAST")
        override val viewCreator get() = creator as ViewComponentCreator<Any>
        /**
         * clazz.cast throws ClassCastException when the holder is not a VH, so a mismatched
         * chooser fails here at bind time.
         */
        override fun showItem(holder: Any, item: T) = show.invoke(clazz.cast(holder)!!, item)
    }
    return ComponentCreatorImpl(this, clazz, show)
}

fun <VC> ViewComponentCreator<out VC>.setupComponent(
    action: VC.() -> Unit
): ViewComponentCreator<VC> {
    class Fixed(val orig: ViewComponentCreator<out VC>, val action: VC.() -> Unit) :
        ViewComponentCreator<VC> {
        override fun createView(context: Context, parent: ViewGroup?): View =
            orig.createView(context, parent)

        /**
         * The action runs on each hold call, which createViewHolder makes once per created view,
         * not per bound item.
         */
        override fun hold(view: View) = orig.hold(view).also(action)
    }
    return Fixed(this, action)
}


fun <T, R> ViewComponentCreator<out T>.mapComponent(action: T.() -> R): ViewComponentCreator<R> {
    class Mapped(val orig: ViewComponentCreator<out T>, val action: T.() -> R) :
        ViewComponentCreator<R> {
        override fun createView(context: Context, parent: ViewGroup?): View =
            orig.createView(context, parent)

        override fun hold(view: View) = orig.hold(view).run(action)
    }
    return Mapped(this, action)
}
