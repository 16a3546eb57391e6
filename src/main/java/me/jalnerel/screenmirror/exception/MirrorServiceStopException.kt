/*
 * Extends Throwable directly and adds nothing beyond the message passed in.
 */
package me.jalnerel.screenmirror.exception

class MirrorServiceStopException(message: String) : Throwable(message)
