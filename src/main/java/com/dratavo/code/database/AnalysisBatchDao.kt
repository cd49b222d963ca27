/*
 * Room data access for the analysis_batch table, returning rows as AnalysisBatchData by batch id
 * or customer id. The reads come either once or as LiveData, which re-emits when the queried
 * tables change. Writes go through a REPLACE insert, two @Update methods, and deletes by id, by
 * customer or by a cleanup query that joins analysis_entry.
 */
package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable

@Dao
interface AnalysisBatchDao {

    /**
     * On a primary-key clash, REPLACE deletes the old row and inserts this one; the returned Long
     * is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(analysisBatchTable: AnalysisBatchTable): Long

    @Query("SELECT * FROM analysis_batch WHERE id = :batchId")
    fun getByBatchId(batchId: Long): AnalysisBatchData

    @Query("SELECT * FROM analysis_batch WHERE id = :batchId")
    fun getLiveByBatchId(batchId: Long): LiveData<AnalysisBatchData>

    @Query("SELECT * FROM analysis_batch WHERE customer_id = :customerId")
    fun getByCustomerId(customerId: Long): LiveData<List<AnalysisBatchData>>

    @Update
    fun update(analysisBatchTable: AnalysisBatchTable)

    /**
     * This works exactly like update: Room rewrites every column of the row matched by primary
     * key, so every other field of the entity must already hold its stored value.
     */
    @Update
    fun updateCloudBatchId(analysisBatchTable: AnalysisBatchTable)

    @Query("DELETE FROM analysis_batch WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM analysis_batch WHERE customer_id = :customerId")
    fun deleteByCustomerId(customerId: Long)

    /**
     * Removes every batch that has at least one entry with status 4 and a cloud_capture_id that is
     * empty or NULL.
     */
    @Query("DELETE FROM analysis_batch WHERE id IN (SELECT ab.id FROM analysis_batch ab, analysis_entry ae WHERE ab.id = ae.batch_id AND (ae.cloud_capture_id = '' OR ae.cloud_capture_id IS NULL) AND ae.status = 4)")
    fun deleteAllCancelledAndNoCloudBatchAnalyses()

}
