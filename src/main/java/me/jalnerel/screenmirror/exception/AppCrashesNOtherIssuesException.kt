/*
 * Plain Throwable with a message; catch blocks for Exception will not catch it.
 */
package me.jalnerel.screenmirror.exception

class AppCrashesNOtherIssuesException(message: String) : Throwable(message)
