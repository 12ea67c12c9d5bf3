package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import androidx.recyclerview.widget.DiffUtil

/**
 * Builder to help in creating an [ItemComponentCreatorChooser] where each item is displayed using a [ViewComponentCreator].
 *
 * # Choose a [ViewComponentCreator]
 * To choose the [ViewComponentCreator] for an item use the following methods:
 * [chooseIf], [chooseTransform].
 *
 * # Order
 * The cases are checked in order of insertion.
 * Therefore if two cases would both be chosen for one item, the first inserted will be used.
 *
 * @constructor Create empty Creator chooser builder
 */
class CreatorChooserBuilder
{
    /**
     * Each item uses a case
     */
    private val cases = mutableListOf<Case<out Any>>()

    /**
     * @property show to show the item
     */
    private class Case<VC : Any>(
        val predicate: (item: Any) -> Boolean,
        creator: ViewComponentCreator<out VC>,
        val show: (VC, item: Any) -> Unit
    ) : ItemComponentCreator<Any>
    {
        // The cast is unchecked, so a Case holds a creator only for the VC that show expects;
        // chooseIf keeps this by taking both with one type.
        @Suppress("UNCHECKED_CAST")
        val creator: ViewComponentCreator<VC> = creator as ViewComponentCreator<VC>

        @Suppress("UNCHECKED_CAST")
        override val viewCreator: ViewComponentCreator<Any> get() = creator as ViewComponentCreator<Any>

        // The holder passed in must be the component built by this case's creator, otherwise the
        // cast fails when show runs.
        @Suppress("UNCHECKED_CAST")
        override fun showItem(holder: Any, item: Any) = show(holder as VC, item)
    }

    /**
     * Choose the [creator] for items that return true when given to [predicate]
     *
     * For example showing Int values bigger than 10 will be:
     * ```
     * chooseIf<TextView>(
     *     predicate = { item -> (item as? Int)?.let { it > 10 } ?: false },
     *     creator = ...,
     *     show = { textView, int -> textView.text = int.toString() }
     * )
     * ```
     *
     * @param predicate If true the [creator] is chosen
     * @param creator To display the [VC]
     * @param show To display the [VC] with the item
     */
    fun <VC : Any> chooseIf(
        creator: ViewComponentCreator<out VC>,
        predicate: (item: Any) -> Boolean,
        show: VC.(item: Any) -> Unit = {}
    )
    {
        // Insertion order matters: the index in cases becomes the RecyclerView view type.
        cases.add(Case(predicate, creator, show))
    }

    /**
     * Choose the [creator] for items that are transformed by [transform] to a non null value.
     *
     * For example showing Char values will be:
     * ```
     * chooseTransform<TextView, Char>(
     *     transform = { item: Any ->  item as? Char },
     *     creator = ...,
     *     show = { textView, char -> textView.text = char.toString() }
     * )
     * ```
     *
     * @param creator To display the [VC]
     * @param transform From an item to the to the [VC] display transformer. If the result is null the [creator] is not chosen.
     * @param show To display the [VC] with the transformed item
     */
    fun <VC : Any, T : Any> chooseTransform(
        creator: ViewComponentCreator<out VC>,
        transform: (item: Any) -> T?,
        show: VC.(item: T) -> Unit
    )
    {
        // transform runs twice per shown item, once to choose the case and once to show it, so it
        // must give the same non-null result both times; the !! relies on that.
        chooseIf(
            predicate = { transform(it) != null },
            creator = creator,
            show = { item -> show(transform(item)!!) }
        )
    }

    /**
     * Build the [ItemComponentCreatorChooser] with the selected cases.
     */
    private fun build(): ItemComponentCreatorChooser = object : ItemComponentCreatorChooser {

        // Copies the cases, so adding cases to the builder later does not change view types in a
        // chooser already built.
        private val cases: List<Case<out Any>> = this@CreatorChooserBuilder.cases.toList()

        // The view type is the index of the first matching case, for example 1 when only the
        // second case matches; an item that no case matches throws.
        override fun getViewTypeOfItem(item: Any): Int {
            val position = cases
                .indexOfFirst { case -> case.predicate(item) }
                .takeIf { it != -1 }
                ?: throw IllegalArgumentException("No creator for item $item.")
            return position
        }


        // Turns a view type from getViewTypeOfItem back into its case; an index out of range
        // throws.
        override fun getCreatorOfViewType(viewType: Int): ItemComponentCreator<Any> {
            return cases.getOrElse(viewType) { throw IllegalArgumentException("No Creator for viewType $viewType.") }
        }

    }

    companion object
    {
        /**
         * Build the [ItemComponentCreatorChooser] using the [building] function and the receiver [CreatorChooserBuilder]
         */
        private inline fun build(building: (CreatorChooserBuilder.() -> Unit)): ItemComponentCreatorChooser {
            val chooserBuilder = CreatorChooserBuilder()
            chooserBuilder.building()
            return chooserBuilder.build()
        }

        /**
         * Build a [ListAdapter] using the [building] where the [CreatorChooserBuilder] is the receiver
         */
        fun buildAdapter(building: (CreatorChooserBuilder.() -> Unit)): ListAdapter<Any> =
            buildAdapter(null, building)

        /**
         * Build a [ListAdapter] using [building] where the [CreatorChooserBuilder] is the receiver.
         * The [itemDiff] is used to detect differences between items.
         */
        fun buildAdapter(itemDiff: DiffUtil.ItemCallback<in Any>?, building: (CreatorChooserBuilder.() -> Unit)): ListAdapter<Any> {
            val chooserBuilder = CreatorChooserBuilder()
            chooserBuilder.building()
            val itemChooser = chooserBuilder.build()
            return ItemChooserAdapter(itemChooser, itemDiff)
        }
    }

}
