package il.co.jaldaza.cemeterynavigation.data

/**
 * Always returns the same IdPathImpl instance.
 */
fun getIdPath(): IdPathInterface {
	return IdPathImpl
}
