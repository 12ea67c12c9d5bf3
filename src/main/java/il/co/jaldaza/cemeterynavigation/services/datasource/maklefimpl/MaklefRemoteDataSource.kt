package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

import il.co.jaldaza.cemeterynavigation.data.Deceased

/**
 * Order is first name, last name, father's name, mother's name.
 */
private fun Deceased.getNames() = arrayOf(firstName, lastName, fatherName, motherName)
