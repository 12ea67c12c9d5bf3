/*
 * Serializable singleton object; TasksRouting uses it as its default field value.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRouting

import java.io.Serializable

object SerializableUnit : Serializable
