/*
 * Describes a message with an optional title and text and up to three labeled buttons, each
 * carrying an action.
 */
package il.co.jaldaza.cemeterynavigation.data

public data class OpeningMessage(
    public val title: String?,
    public val message: String?,
    public val positiveButton: Button? = null,
    public val negativeButton: Button? = null,
    public val neutralButton: Button? = null,
) {
    public data class Button(
        public val label: String,
        public val action: Action,
    )

    /**
     * Closed set of actions: open a URI, finish, or continue.
     */
    public sealed class Action {
        public data class Open(public val uri: String): Action()

        public object Finish: Action()

        public object Continue: Action()
    }
}
