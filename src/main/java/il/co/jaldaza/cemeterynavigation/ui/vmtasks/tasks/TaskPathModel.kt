package il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks

import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskSummary
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map

/**
 * A processor for getting available path items and managing selected item in one.
 */
class TaskPathModel(private val tasks: LiveData<out List<TaskSummary>?>, private val savedPath: Mutable<List<String>?>) {

	private val hierarchyMap: LiveData<Map<String, Any>?> = tasks.map { list ->
		list?.mapNotNull { it.placeHierarchy }?.let { pathHierarchy(it) }
	}

	val selectedPath: LiveData<List<String>?> = combine(savedPath, hierarchyMap) { list, map ->
		val listOrEmpty = list ?: listOf()
		// The saved path is dropped (null) when tasks are not loaded yet or when any of its items
		// no longer exists in the hierarchy.
		if (map == null || getPathItems(map, list ?: listOf()) == null) {
			null
		} else {
			listOrEmpty
		}
	}

	/**
	 * Create a tree like hierarchy of file system. Note that leaves are not items (files) but folders.
	 * A leaf is an empty map.
	 * For example:
	 * ```
	 * Input:
	 * "a" -> "b" -> "c"
	 * "a" -> "b" -> "d"
	 * "e" -> "f"
	 * "a" -> "g"
	 *
	 * Output hierarchy:
	 * "a" -> "b" -> "c" (empty)
	 * 		  |-> "d" (empty)
	 * 	   -> "g" (empty)
	 * "e" -> "f" (empty)
	 *
	 * ```
	 */
	private fun pathHierarchy(paths: List<List<String>>): Map<String, Any> {
		// Empty paths are skipped; first items are sorted so keys come out in order, e.g. "e","a"
		// gives "a","e".
		return paths
			.filter { it.isNotEmpty() }
			.groupBy { it.first() }
			.toList()
			.sortedBy { it.first }
			.toMap()
			.mapValues {
				// Recursing on the tails stops at paths that run out, giving an empty map as a
				// leaf.
				pathHierarchy(it.value.map { pathItem -> pathItem.drop(1) })
			}
	}

	fun getPathItems(index: Int): List<String>? {
		// Only the first index items are followed, so index 0 lists the top level.
		val path = (savedPath.value ?: listOf()).take(index)
		val map = hierarchyMap.currentValue() ?: return null
		return getPathItems(map, path)
	}

	@Suppress("UNCHECKED_CAST")
	private fun getPathItems(groupPaths: Map<String, Any>, path: List<String>): List<String>? {
		var itemsMap = groupPaths
		for (e in path) {
			// A missing item ends the walk with null instead of an empty list.
			itemsMap = itemsMap[e] as Map<String, Any>? ?: return null
		}

		return itemsMap.keys.toList()
	}

	/**
	 * Sets the value of the index to specified item (or remove it, if not)
	 */
	fun selectPathItem(index: Int, item: String?) {
		// Everything after index is cut, so changing a parent clears deeper selections; a null
		// item removes that level.
		savedPath.value = (savedPath.value ?: listOf()).take(index) + listOfNotNull(item)
	}
}
