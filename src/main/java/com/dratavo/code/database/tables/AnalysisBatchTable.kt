/*
 * Maps one row of the Room table analysis_batch, holding a customer's batch with its time, group,
 * questionnaire score and three image paths.
 */
package com.dratavo.code.database.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.LocalDateTime

/**
 * A null id lets Room assign a generated key on insert, and date defaults to when this object is
 * built, not when it is stored.
 */
@Entity(tableName = "analysis_batch")
data class AnalysisBatchTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var profBatchId: Int = -1,
    @ColumnInfo(name = "customer_id") var customerId: Long = 0L,
    var date: LocalDateTime = LocalDateTime.now(),
    var analysisGroup: Int = -1,
    var questionnaireScore: Int = 0,
    var frontImagePath: String = "",
    var leftImagePath: String = "",
    var rightImagePath: String = ""
) {
    // -1 marks a batch without a prof batch id
    fun hasProfBatchId(): Boolean = profBatchId != -1
}
