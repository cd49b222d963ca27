/*
 * Writes a customer, a device and an analysis batch with three entries through AppDatabase's DAOs,
 * then reads them back. It checks generated ids, the fields parsed from a QR string, the stored
 * date, and the entries returned with their batch in insertion order. Robolectric gives the
 * database a sandboxed application to live in.
 */
package com.dratavo.code.database

import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @Test
    fun storesAndReadsBackCustomerDeviceAndBatch() {
        val db = AppDatabase.getInstance()!!

        // insert returns the generated row id, which must equal the id found by email.
        val customerId = db.customerDao().insert(CustomerTable(firstName = "Mina", email = "mina@mail.example", profileImagePath = "p.jpg"))
        val customer = db.customerDao().getCustomerByEmail("mina@mail.example")
        assertEquals(customerId, customer.id)
        assertEquals("Mina", customer.firstName)
        assertEquals("p.jpg", db.customerDao().getCustomerById(customerId).profileImagePath)

        // The string has no BLEID field, so bleId is read back as "", and CND_HAIR is the type
        // expected for it.
        val deviceId = db.deviceDao().insert(DeviceTable.fromQRCodeString("SN:CND0001,ON:F1234,SSID:CID-01"))
        val device = db.deviceDao().getDeviceById(deviceId)!!
        assertEquals(DeviceType.CND_HAIR, device.deviceType)
        assertEquals(listOf("CND0001", "F1234", "CID-01", ""), listOf(device.serialNumber, device.opticNumber, device.ssid, device.bleId))

        val date = LocalDateTime.of(2021, 3, 4, 5, 6, 7)
        val batchId = db.analysisBatchDao().insert(
            AnalysisBatchTable(customerId = customerId, date = date, analysisGroup = AnalysisGroup.CNDP_HAIR.id)
        )
        // The three entries are built with different argument sets, yet each is expected back
        // under batchId.
        db.analysisEntryDao().insert(AnalysisEntryTable(batchId = batchId, diagnosisTypeId = DiagnosisType.CNDP_HAIR_DENSITY_AREA1.id,
            score = 70, adjustedScore = 72, analyzedImagePath = "density.jpg", cloudAnalysisId = 3))
        db.analysisEntryDao().insert(AnalysisEntryTable(analysisBatchId = batchId, diagnosisTypeId = DiagnosisType.CNDP_SCALP_SEBUM_AREA1.id,
            score1 = 40, score2 = 40, originalImagePath = "o.jpg", analyzedImagePath = "sebum.jpg", maskFilePath = "m.png", algorithmType = 2))
        db.analysisEntryDao().insert(AnalysisEntryTable(null, batchId, DiagnosisType.CNDP_SCALP_HYDRATION_AREA1.id, 55, 55, 0, null, "", null, -1))

        val batch = db.analysisBatchDao().getByBatchId(batchId)
        assertEquals(date, batch.analysisBatch.date)
        assertEquals(customerId, batch.analysisBatch.customerId)
        assertEquals(AnalysisGroup.CNDP_HAIR, batch.analysisGroup)
        // The first entry reads back its adjustedScore of 72, not its score of 70; the third,
        // built positionally, gives 55 and an empty image path.
        assertEquals(
            listOf(Triple(DiagnosisType.CNDP_HAIR_DENSITY_AREA1, 72, "density.jpg"), Triple(DiagnosisType.CNDP_SCALP_SEBUM_AREA1, 40, "sebum.jpg"),
                Triple(DiagnosisType.CNDP_SCALP_HYDRATION_AREA1, 55, "")),
            batch.analysisEntryList.map { Triple(it.diagnosisType, it.adjustedScore, it.analyzedImagePath) }
        )
        // Index 1 is the sebum entry, so the list keeps insertion order.
        assertEquals("m.png", batch.analysisEntryList[1].maskFilePath)
    }
}
