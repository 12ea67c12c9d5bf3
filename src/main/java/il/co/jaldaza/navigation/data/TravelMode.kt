/*
 * Lists the two ways a trip can be travelled: walking or driving.
 */
package il.co.jaldaza.navigation.data

enum class TravelMode {
    Walk,
    Drive
}
