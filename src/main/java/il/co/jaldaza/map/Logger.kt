/*
 * Error reporting tagged by a pipeline stage.
 */
package il.co.jaldaza.map

interface Logger {
    fun logError(stage: Stage, message: String, error: Throwable? = null)

    /**
     * The private constructor means only the four companion instances can exist.
     */
    class Stage private constructor(val name: String) {

        override fun toString(): String = name

        companion object {
            val mapParsing = Stage(name = "MapParsing")
            val shapeProcessing = Stage(name = "ShapeProcessing")
            val memoryLoading = Stage(name = "MemoryLoading")
            val drawing = Stage(name = "Drawing")
        }
    }
}

/**
 * Uses the throwable's toString as the message and also passes the throwable itself.
 */
fun Logger.logError(stage: Logger.Stage, error: Throwable) {
    logError(stage, error.toString(), error)
}
