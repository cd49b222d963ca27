package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "product")
data class ProductTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null
)
