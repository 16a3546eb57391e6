/*
 * Message-only Throwable; it extends Throwable directly, so catching Exception misses it.
 */
package me.jalnerel.screenmirror.exception

class AppCanNotPopUpPermissionException(message: String) : Throwable(message)
