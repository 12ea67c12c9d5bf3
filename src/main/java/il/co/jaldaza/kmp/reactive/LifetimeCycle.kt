package il.co.jaldaza.kmp.reactive

/**
 * A lifetime cycle that will end at an undetermined point in time and where a new lifetime
 * will start immediately.
 */
interface LifetimeCycle {

    /**
     * @return [ManualLifetime] which will end when the current cycle will end.
     */
    fun currentLifetime(): ManualLifetime


}
