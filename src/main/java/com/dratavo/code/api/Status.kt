/*
 * Marks a Resource as succeeded, failed or still loading.
 */
package com.dratavo.code.api

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
