/*
 * Carries just a message and, not being an Exception, escapes Exception catches.
 */
package me.jalnerel.screenmirror.exception

class AppCanNotRecordScreen(message: String) : Throwable(message)
