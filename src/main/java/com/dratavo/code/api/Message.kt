/*
 * Holds a response message whose text comes from the field named en.
 */
package com.dratavo.code.api

data class Message(
    val en: String
)
