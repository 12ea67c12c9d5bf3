package il.co.jaldaza.map

/**
 * Disposable whose dispose does nothing.
 */
private object NoOpDisposable : Disposable {
  override fun dispose() {
  }
}
