package il.co.jaldaza.navigation.machine

/**
 * Internal marker; ActiveState exposes it only internally.
 */
internal class DeviationState
