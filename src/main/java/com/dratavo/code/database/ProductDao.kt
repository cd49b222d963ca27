/*
 * Room DAO for the product table, declaring no queries.
 */
package com.dratavo.code.database

import androidx.room.Dao

@Dao
interface ProductDao
