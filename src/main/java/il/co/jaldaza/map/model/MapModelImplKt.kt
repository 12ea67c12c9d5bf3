/*
 * Lets model code run a block while synchronized on the model.
 */
@file:JvmName("MapModelImplKt")

package il.co.jaldaza.map.model

internal inline fun <M : InternalMapModel, T> M.withModelLock(action: M.() -> T): T = synchronized(this) { action() }
