/*
 * create uses reflection to find a constructor that takes only a CloudService. A ViewModel class
 * without one makes getConstructor throw NoSuchMethodException.
 */
package com.dratavo.code.api

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(val cloudService: CloudService) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(CloudService::class.java).newInstance(cloudService)
    }
}
