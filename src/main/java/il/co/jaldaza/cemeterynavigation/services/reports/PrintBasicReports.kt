/*
 * Implements BasicReports by printing each call to standard output, so every report ends up on the
 * console and goes to no remote service.
 */
package il.co.jaldaza.cemeterynavigation.services.reports

object PrintBasicReports : BasicReports {
    /**
     * Prints the error's string form and then its stack trace through also; the function returns
     * Unit either way.
     */
    override fun logError(error: Throwable) = println("Reports.logError($error)") .also { error.printStackTrace() }

    override fun event(name: String, vararg params: Pair<String, String>) = println("Reports.event($name, ${params.joinToString()})")

    override fun setUserProperty(property: Reports.UserProperty, value: String?) = println("Reports.setUserProperty($property, $value)")
}
