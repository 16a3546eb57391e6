/*
 * Message-only Throwable; a catch of Exception lets this one pass through.
 */
package me.jalnerel.screenmirror.exception

class DeviceNotFoundException(message: String) : Throwable(message)
