/*
 * Holds a log tag that is visible only within this file.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.fcm

private const val TAG = "AppFirebaseMsgService"
