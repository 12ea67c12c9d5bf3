/*
 * Checks DemoTasksRepo through the demo locator. Tasks are filtered by the status ids in
 * TaskFilter and carry their place hierarchy as a list of names. updateTask applies SetStatus and
 * SetComment to a stored task, and later reads reflect the change.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo.impl

import il.co.jaldaza.cemeterynavigation.services.demoServices
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAction
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskFilter
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatusId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.UserId
import il.co.jaldaza.kmp.reactive.onMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In demo mode: DemoTasksRepo filters its tasks by status and applies task actions.
 */
@RunWith(RobolectricTestRunner::class)
class DemoTasksRepoTest {
    private val repo = demoServices().inject(TasksRepo)
    private val user = UserId("1")

    @Test
    fun tasksAreFilteredByStatusAndCarryTheirPlaceHierarchy() = onMain {
        // The other checks rely on the demo repository's fixed tasks, so the type is asserted
        // first.
        assertTrue(repo is DemoTasksRepo)
        // Filters by status "2"; the second filter field is null.
        val waiting = repo.getTasks(user, TaskFilter(setOf(TaskStatusId("2")), null))
        val done = repo.getTasks(user, TaskFilter(setOf(TaskStatusId("3")), null))

        // Status "2" is expected to yield two tasks, in this order. Status "3" starts with none.
        assertEquals(listOf(listOf("גוש 1", "חלקה 5"), listOf("גוש 1", "חלקה 4")), waiting.map { it.placeHierarchy })
        assertEquals(emptyList<Any>(), done)
    }

    @Test
    fun actionsChangeTheTask() = onMain {
        // The status is changed first and the comment second. Both changes must show on the same
        // task afterwards.
        repo.updateTask(TaskId("1"), TaskAction.SetStatus(TaskStatusId("3")))
        repo.updateTask(TaskId("1"), TaskAction.SetComment("הונח פרח"))

        val task = repo.getTask(TaskId("1"))!!
        assertEquals("בוצע" to "הונח פרח", task.status?.name to task.comment)
        // After the change, task "1" is the only task the status "3" filter returns.
        assertEquals(listOf("לשים פרח"), repo.getTasks(user, TaskFilter(setOf(TaskStatusId("3")), null)).map { it.title })
    }
}
