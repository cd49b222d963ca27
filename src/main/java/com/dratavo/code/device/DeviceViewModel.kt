package com.dratavo.code.device

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref

import timber.log.Timber

/**
 * Keeps the device selection in step across SharedPref (the persisted id), SharedData (in memory)
 * and the database.
 */
class DeviceViewModel: ViewModel() {
    /**
     * Device List from DB
     */
    private val deviceList = MediatorLiveData<List<DeviceTable>>()

    fun initDevice() {
        val selectedDeviceId = SharedPref.selectedDeviceId
        Timber.d("selectedDeviceId=$selectedDeviceId")

        // Read selected device from DB and store current config device ID into shared data
        SharedData.device = DeviceTable(0L)
        val currentDevice = AppDatabase.getInstance()?.deviceDao()?.getDeviceById(selectedDeviceId)
        if (currentDevice != null) {
            SharedData.device = currentDevice
        } else {
            if (SharedPref.hasDeviceSelection()) {
                // Assume that this happens when there was a destructive migration,
                // so delete the device selection in order to make sure the user reselects the device.
                Timber.d("There was likely a destructive DB migration, so clear the device selection.")
            }
            // Runs whether or not a selection was stored, so the preferences and SharedData agree
            // on "no device".
            clearDeviceSelection()
        }
    }

    /**
     * Insert the new row to DB.
     */
    fun insertDevice(device: DeviceTable) {
        val id = AppDatabase.getInstance()?.deviceDao()?.insert(device)
        // Throws if no database instance was returned. Otherwise the new row id becomes the
        // selected device.
        device.id = id!!
        SharedData.device = device
        SharedPref.selectDevice(device.id!!)
    }

    fun updateDevice(device: DeviceTable) {
        AppDatabase.getInstance()?.deviceDao()?.update(device)
    }

    /**
     * Fetch all devices from DB.
     */
    fun fetchDevices() {
        AppDatabase.getInstance()?.deviceDao()?.getAllLive()?.let { dbDeviceListLive ->
            deviceList.addSource(dbDeviceListLive) {
                deviceList.value = it
            }
        }
    }

    fun getDeviceList(): LiveData<List<DeviceTable>> = deviceList

    /**
     * Delete device from DB
     */
    fun deleteDevice(deviceId: Long) {
        // The selection is cleared before the row goes, so the stored id does not outlive its row.
        if (SharedPref.selectedDeviceId == deviceId) clearDeviceSelection()
        AppDatabase.getInstance()?.deviceDao()?.delete(deviceId)
    }

    fun clearDeviceSelection() {
        // Removing the selection also forgets the paired CMA MAC address.
        SharedPref.cmaPairedMacAddress = ""
        SharedPref.clearDeviceSelection()
        SharedData.clearDeviceSelection()
    }

}
