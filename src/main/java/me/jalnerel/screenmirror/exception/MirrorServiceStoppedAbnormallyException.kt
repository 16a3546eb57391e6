package me.jalnerel.screenmirror.exception

/**
 * Extends Throwable directly, so generic Exception catches do not apply.
 */
class MirrorServiceStoppedAbnormallyException(string: String) : Throwable(string)
