/*
 * A plain Exception without a message or cause, identified only by its type.
 */
package il.co.jaldaza.cemeterynavigation.ui

class DialogCancelledException : Exception()
