/*
 * Room DAO for stored devices. Lookup by id gives null when no row matches, the live list is
 * ordered newest id first, and deleting an id that isn't stored changes nothing.
 */
package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dratavo.code.database.tables.DeviceTable

@Dao
interface DeviceDao {

    /**
     * REPLACE overwrites the row with the same id, and the call returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(deviceTable: DeviceTable): Long

    @Update
    fun update(deviceTable: DeviceTable)

    @Query("SELECT * FROM device WHERE id = :id")
    fun getDeviceById(id: Long): DeviceTable?

    @Query("SELECT * FROM device ORDER BY id DESC")
    fun getAllLive(): LiveData<List<DeviceTable>>

    @Query("DELETE FROM device WHERE id = :deviceId")
    fun delete(deviceId: Long)
}
