/*
 * Room access to the customer table. Several reads sort newest first by descending _id, and the
 * keyword search and full listing come both as a plain list and as LiveData that re-emits when the
 * table changes. Inserts replace on key clashes, and updates match by primary key.
 */
package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dratavo.code.database.tables.CustomerTable

@Dao
interface CustomerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(customerTable: CustomerTable) : Long

    @Update
    fun update(customerTable: CustomerTable)

    /**
     * The keyword is wrapped in % on both sides, so it matches anywhere in name, phone, email or
     * identification_no. An empty keyword matches every row where one of these is non-null, and %
     * or _ typed by the user act as wildcards.
     */
    @Query("SELECT * FROM customer WHERE name LIKE '%' || :keyword || '%' OR phone LIKE '%' || :keyword || '%' OR email LIKE '%' || :keyword || '%' OR identification_no LIKE '%' || :keyword || '%' ORDER BY _id DESC")
    fun getByKeywordLive(keyword: String) : LiveData<List<CustomerTable>>

    @Query("SELECT * FROM customer WHERE name LIKE '%' || :keyword || '%' OR phone LIKE '%' || :keyword || '%' OR email LIKE '%' || :keyword || '%' OR identification_no LIKE '%' || :keyword || '%' ORDER BY _id DESC")
    fun getByKeyword(keyword: String) : List<CustomerTable>

    @Query("SELECT * FROM customer ORDER BY _id DESC")
    fun getAllLive() : LiveData<List<CustomerTable>>

    @Query("SELECT * FROM customer ORDER BY _id DESC")
    fun getAll() : List<CustomerTable>

    @Query("SELECT * FROM customer WHERE _id = :id")
    fun getCustomerById(id: Long) : CustomerTable

    /**
     * If several customers share an email, SQLite returns one of them with no ordering guarantee.
     */
    @Query("SELECT * FROM customer WHERE email = :email")
    fun getCustomerByEmail(email: String) : CustomerTable

    /**
     * Sorting by descending _id with LIMIT 1 returns the row with the highest _id; the upper-case
     * table name still resolves because SQLite identifiers ignore case.
     */
    @Query("SELECT * FROM CUSTOMER ORDER BY _id DESC LIMIT 1")
    fun getLast() : CustomerTable

    /**
     * Unlike the keyword search, this matches name only and has no ORDER BY, so row order is up to
     * SQLite.
     */
    @Query("SELECT * FROM customer WHERE name LIKE '%' || :name || '%'")
    fun getByName(name: String) : List<CustomerTable>

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM customer WHERE _id = :id")
    fun delete(id: Long)
}
