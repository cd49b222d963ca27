/*
 * Room DAO for analysis entries; insert replaces a row with the same id and returns the row id.
 */
package com.dratavo.code.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

import com.dratavo.code.database.tables.AnalysisEntryTable

@Dao
interface AnalysisEntryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(analysisEntryTable: AnalysisEntryTable): Long
}
