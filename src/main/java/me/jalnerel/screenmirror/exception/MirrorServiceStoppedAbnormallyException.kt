/*
 * Throwable carrying only a message; Exception handlers do not intercept it.
 */
package me.jalnerel.screenmirror.exception

class MirrorServiceStoppedAbnormallyException(message: String) : Throwable(message)
