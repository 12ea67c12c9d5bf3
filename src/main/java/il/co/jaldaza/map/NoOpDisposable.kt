/*
 * A shared Disposable whose dispose does nothing, for places that require one.
 */
package il.co.jaldaza.map

object NoOpDisposable : Disposable {
  override fun dispose() {
  }
}
