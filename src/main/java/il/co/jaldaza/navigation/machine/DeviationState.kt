/*
 * Class with no members, so its instances compare by identity.
 */
package il.co.jaldaza.navigation.machine

class DeviationState
