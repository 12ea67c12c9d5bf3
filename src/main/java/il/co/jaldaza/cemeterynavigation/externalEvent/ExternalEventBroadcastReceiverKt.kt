/*
 * Builds the broadcast PendingIntent that delivers an ExternalEvent to
 * ExternalEventBroadcastReceiver, with the event serialized into the intent's data URI.
 */
@file:JvmName("ExternalEventBroadcastReceiverKt")

package il.co.jaldaza.cemeterynavigation.externalEvent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import il.co.jaldaza.cemeterynavigation.ui.Base64Serializer

/**
 * The default flags make the intent immutable; passing custom flags replaces them entirely.
 */
fun makePendingIntent(
    context: Context,
    event: ExternalEvent,
    requestCode: Int = 0,
    flags: Int = PendingIntent.FLAG_IMMUTABLE,
): PendingIntent = PendingIntent.getBroadcast(
    context,
    requestCode,
    Intent(context, ExternalEventBroadcastReceiver::class.java)
        .setAction(ACTION_EXTERNAL_EVENT)
        .setData(Base64Serializer.serializeUri(event)),
    flags,
)

private fun <T> measure(what: Any, action: () -> T): T = action()

/**
 * Must equal the literal matched in ExternalEventBroadcastReceiver.onReceive, or events fall into
 * its unexpected-action branch.
 */
private const val ACTION_EXTERNAL_EVENT = "il.co.jaldaza.cemeterynavigation.action.ExternalEvent"
private const val TAG = "ExternalEventBroadcast"
