/*
 * Converts favorites data between SQL column strings and app types. Entities are stored as JSON
 * through deceasedSchema, and ids are stored as path strings of the form Deceased/guid. Only
 * Deceased entities and DeceasedId ids are handled, and other types fail at the casts or require
 * checks.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.json.deceasedSchema
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.SqlCursorGetter
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.map
import il.co.jaldaza.docserial.json.parseJson
import il.co.jaldaza.docserial.json.scope

/**
 * A null column value throws rather than giving a missing id.
 */
internal val EntityIdGetter = SqlCursorGetter.String.map { it?.pathStringToId() ?: throw RuntimeException("Missing entityId column") }

internal val EntityGetter = SqlCursorGetter.String.map { it?.deserializeEntity() ?: throw RuntimeException("Missing entity column") }

internal fun String.deserializeEntity(): Entity = deceasedSchema.parseJson(parseJson(this).scope)

internal fun Entity.serialize(): String = deceasedSchema.toJson(this as Deceased).toString()

internal fun Id.toPathString() = "Deceased/${(this as DeceasedId).guid}"

/**
 * For example, "Deceased/abc" splits into two parts and gives DeceasedId("abc"), while
 * "Deceased/a/b" splits into three parts and fails the first require.
 */
internal fun String.pathStringToId(): Id {
    val parts = this.split('/')
    require(parts.size == 2) { "path-string must have singe '/' character." }
    val (type, guid) = parts
    require(type == "Deceased") { "Only Deceased type is supported as path-string." }
    return DeceasedId(guid)
}

fun deceasedRef(id: String): DeceasedId = DeceasedId(id)
