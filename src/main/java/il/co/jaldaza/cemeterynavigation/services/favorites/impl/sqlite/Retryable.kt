package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

// Reads the updatable's current value on the database read context.
private fun <T : Any> FavoritesSqlDatabase.Updatable<T>.retryable(database: FavoritesSqlDatabase): suspend (Any?) -> Any? = {

    database.withDBContextRead(fetch)
}
