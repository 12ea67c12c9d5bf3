/*
 * Pairs an employee's UserId with a name, using generated serialization.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeSummary(val id: UserId, val name: String)
