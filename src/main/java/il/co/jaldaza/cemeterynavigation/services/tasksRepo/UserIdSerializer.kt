/*
 * Sets up IdSerializer for UserId with its name, string getter and constructor.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

internal class UserIdSerializer : IdSerializer<UserId>("UserId", UserId::stringValue, ::UserId)
