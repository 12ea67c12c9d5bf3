package il.co.jaldaza.navigation.data

/**
 * The leg where the driver parks: navigation holds at it until the user parks or skips parking.
 * It carries no text, so it is written with its direction type only.
 */
class ParkingDirection : NavigationDirection()
