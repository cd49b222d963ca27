/*
 * Reads and writes customer rows in AppDatabase and publishes the current customer through
 * SharedData.customer. fetchCustomer loads that customer from the ID in SharedPref. addNewCustomer
 * only inserts a row. getExistingOrAddNewCustomer finds a customer by email or inserts one, makes
 * it current, and returns its id.
 */
package com.dratavo.code.customer

import androidx.lifecycle.ViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import java.util.Locale
import timber.log.Timber

class UserViewModel : ViewModel() {

    fun fetchCustomer() {
        Timber.d("loggedInCustomerId=${SharedPref.loggedInCustomerId}")
        // Starting from a CustomerTable with id 0 means a logged-out state, or a missing row,
        // leaves an empty customer rather than a previous one.
        SharedData.customer = CustomerTable(0L)
        if (SharedPref.isCustomerLoggedIn()) {
            val customer = AppDatabase.getInstance()?.customerDao()
                ?.getCustomerById(SharedPref.loggedInCustomerId)
            if (customer != null) {
                SharedData.customer = customer
            } else {
                // There was likely a destructive DB migration, so logout the customer.
                Timber.d("There was likely a destructive DB migration, so logout the customer.")
                // A stored logged-in ID with no matching row clears the login so later calls see a
                // logged-out state.
                SharedPref.logoutCustomer()
            }
        }
    }

    fun addNewCustomer(firstName: String, lastName: String, email: String, cloudId: Int) {
        // The trailing !! throws if the database instance or DAO is null, instead of silently
        // skipping the insert.
        AppDatabase.getInstance()?.customerDao()?.insert(
            CustomerTable(
                firstName = firstName,
                lastName = lastName,
                email = email,
                cloudId = cloudId
            )
        )!!
    }

    fun getExistingOrAddNewCustomer(_email: String, cloudId: Int): Long {
        val email = _email.lowercase(Locale.getDefault())
        var customer = AppDatabase.getInstance()?.customerDao()?.getCustomerByEmail(email)
        // If customer does not yet exist in local DB, add them.
        if (customer == null) {
            customer = CustomerTable(
                email = email,
                cloudId = cloudId
            )
            // The value returned by insert is stored as the new customer's id, which is the value
            // this method returns.
            customer.id = AppDatabase.getInstance()?.customerDao()?.insert(customer)
        }
        SharedData.customer = customer

        // Throws if id is still null, for example when the database instance was null during the
        // insert.
        return customer.id!!
    }
}
