/*
 * Subclasses Throwable rather than Exception, so only Throwable catches will handle it.
 */
package me.jalnerel.screenmirror.exception

class DeviceConnectionException(message: String) : Throwable(message)
