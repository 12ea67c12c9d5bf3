/*
 * Getter lambda returning a Deceased's last name as a non-null string.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased

internal val deceasedLastName: (Deceased) -> String = { it.lastName }
