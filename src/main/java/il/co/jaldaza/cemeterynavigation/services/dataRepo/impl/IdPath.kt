/*
 * Exposes the IdPathImpl object as the shared id formatter and parser.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

val idPath: IdPathInterface get() = IdPathImpl
