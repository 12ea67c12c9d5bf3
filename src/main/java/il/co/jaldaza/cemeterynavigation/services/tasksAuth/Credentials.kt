/*
 * Pairs the username and password passed to AdminAuthService.signIn.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth

data class Credentials(
    val username: String,
    val password: String
)
