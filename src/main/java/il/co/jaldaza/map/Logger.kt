package il.co.jaldaza.map

interface Logger {
    fun logError(stage: Stage, message: String, error: Throwable? = null)

    /**
     * The private constructor limits stages to the fixed set in the companion.
     */
    class Stage private constructor(val name: String) {

        override fun toString(): String = name

        companion object {
            val MapParsing = Stage(name = "MapParsing")
            val ShapeProcessing = Stage(name = "ShapeProcessing")
            val MemoryLoading = Stage(name = "MemoryLoading")
            val Drawing = Stage(name = "Drawing")
        }
    }
}

/**
 * Uses the error's toString as the message, so the log keeps both text and stack trace.
 */
fun Logger.logError(stage: Logger.Stage, error: Throwable) {
    logError(stage, error.toString(), error)
}
