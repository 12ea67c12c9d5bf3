/*
 * Builds an AdminAuthService by giving BasicAuthService a sign-in step that posts the username and
 * password as a JSON body to the "login" endpoint. The reply is parsed into Correct, carrying the
 * token and profile details, or into Wrong.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.ProfileDetails
import il.co.jaldaza.docserial.json.jsonObjectOf

/**
 * The caller's username is kept as username, since the login response supplies only name and id.
 */
fun AdminAuthService(preferencesService: SharedPreferencesService, http: Http): AdminAuthService =
    BasicAuthService(preferencesService) { credentials ->
        val body =
            jsonObjectOf("userName" to credentials.username, "password" to credentials.password)

        @Suppress("RemoveExplicitTypeArguments")
        return@BasicAuthService http.get("login", body) { element ->
            try {
                val root = element.objectParseScope
                val token: String? = root.propertyOrNull("token")?.asString()
                // A missing token means the credentials were rejected, so the caller gets Wrong
                // rather than a parsing failure.
                if (null != token) {
                    ServerSignInResult.Correct(
                        token, ProfileDetails(
                            displayName = root.property("name").asString(),
                            username = credentials.username,
                            userId = root.property("id").asString()
                        )
                    )
                } else ServerSignInResult.Wrong()
            } catch (e: Throwable) {
                // Any exception thrown while reading the reply goes to failParsing, so a malformed
                // reply is reported as a parsing failure rather than as Wrong.
                element.failParsing(e)
            }
        }
    }
