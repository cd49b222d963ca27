/*
 * Holds the numeric status and optional message returned when moisture data is saved.
 */
package com.dratavo.code.api

data class StatusResponse(
    val status: Int,
    val message: Message? = null
)
