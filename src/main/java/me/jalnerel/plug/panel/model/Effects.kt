/*
 * Serializable pair of an array of effect names and a selected name, with equals and hashCode
 * overridden to handle that array.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class Effects(var effectsList: Array<String?>? = null, var select: String? = null) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Effects

        if (!effectsList.contentEquals(other.effectsList)) return false
        if (select != other.select) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode gives 0 for a null array, which stays consistent with contentEquals
        // treating two null arrays as equal.
        var result = effectsList.contentHashCode()
        result = 31 * result + (select?.hashCode() ?: 0)
        return result
    }
}
