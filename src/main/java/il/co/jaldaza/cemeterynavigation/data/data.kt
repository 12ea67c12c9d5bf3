package il.co.jaldaza.cemeterynavigation.data

/**
 * The favorites a signed-in user keeps on the server, as entity id values.
 */
data class data(val favorites: List<String>)
