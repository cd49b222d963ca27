/*
 * Holds one customer row for Room, with derived read-only views that turn stored numbers and
 * strings into typed values or "XX" placeholders. The init block runs setAge once at construction,
 * so age follows birthDate only at that moment. If birthDate changes later, setAge must be called
 * again. The phone getters split the stored phone on its first separator into a numeric country
 * code and a local number.
 */
package com.dratavo.code.database.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.EthnicityType
import com.dratavo.code.models.GenderType
import com.dratavo.code.models.SkinColorType
import com.dratavo.code.utils.Util
import java.util.Calendar
import timber.log.Timber

@Entity(tableName = "customer")
data class CustomerTable(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long? = null,
    var firstName: String = "",
    var lastName: String = "",
    var phone: String = "",
    var email: String = "",
    var gender: Int = 0,
    var birthDate: String = "",
    var ethnicity: Int = 0,
    var skinColor: Int = 0,
    var city: String = "",
    var state: String = "",
    var country: String = "",
    var zipCode: String = "",
    var address: String = "",
    var age: Int = 0,
    var regDate: Long = 0,
    var notes: String = "",
    var cloudId: Int = 1,
    var token: String = "",
    var crmId: Int = 1,
    @ColumnInfo(name = "profilePath") var profileImagePath: String = ""
) {

    // Columns CustomerDao's name and keyword searches read; nothing in the app fills them.
    var name: String = ""
    @ColumnInfo(name = "identification_no") var identificationNo: String = ""

    /**
     * Runs after all constructor values are assigned, so a parseable birthDate overwrites any age
     * passed in. An empty or unparseable birthDate keeps the passed age.
     */
    init { setAge() }

    /**
     * Counts the placeholders "XX", "FirstName" and "null" as unset, as well as the empty string.
     */
    val isFirstNameSet: Boolean
        get() = (firstName in arrayOf("", "XX", "FirstName", "null")).not()

    val isLastNameSet: Boolean
        get() = (lastName in arrayOf("", "XX", "LastName", "null")).not()

    val isBirthDateSet: Boolean
        get() = (birthDate in arrayOf("", "XX")).not()

    val genderType: GenderType
        get() = GenderType.fromId(gender)

    /**
     * A stored zero maps straight to SE_ASIAN without going through fromId.
     */
    val ethnicityType: EthnicityType
        get() = if (ethnicity == 0) EthnicityType.SE_ASIAN else EthnicityType.fromId(ethnicity)

    /**
     * A stored zero maps straight to SG3 without going through fromId.
     */
    val skinColorType: SkinColorType
        get() = if (skinColor == 0) SkinColorType.SG3 else SkinColorType.fromId(skinColor)

    // region || E-Mail ||

    val emailAddress: String
        get() = if (email.isNotEmpty()) email else "XX"

    // endregion

    val countryCode: String
        get() = if (country.isNotEmpty()) country else "XX"

    val userToken: String
        get() = token

    // region || Age (STRING) ||

    val ageString: String
        get() {
            // Zero and negative ages both give "XX".
            return if (age > 0) age.toString() else "XX"
        }

    // endregion

    val age30IfUnset: Int
        get() {
            // Only zero is replaced, so a negative age is returned unchanged.
            return if (age == 0) 30 else age
        }

    // region || Age/BirthYear ||

    fun setAge() {
        Timber.d("birthDate=$birthDate")
        if (birthDate.isNotEmpty()) {
            try {
                // "1990-05-12" gives year 1990, month 4 and day 12, since Calendar months start at
                // zero. "1990" takes the year-only branch. "1990-05" throws on dates[2], and
                // non-numeric parts throw on toInt; both are caught and leave age as it was.
                val dates = birthDate.split("-")
                age = if(dates.size > 1) {
                    val y = dates[0].toInt()
                    val m = dates[1].toInt()
                    val d = dates[2].toInt()
                    Timber.d("year:%s", y)
                    Timber.d("month:%s", m)
                    Timber.d("day:%s", d)
                    getAge(y, m - 1, d)
                } else {
                    getAge(dates[0].toInt())
                }
                Timber.d("AGE:%s", age)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Calendar is lenient by default, so the year-only call rolls day 0 back. For 1990 this gives
     * 31 December 1989, and the birthday check below then takes one off on every day but 31
     * December.
     */
    private fun getAge(year: Int, month: Int = 0, day: Int = 0): Int {
        val dateOfBirth = Calendar.getInstance()
        val today = Calendar.getInstance()

        dateOfBirth.set(year, month, day)

        var age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR)

        // Takes one year off when this year's birthday has not come yet. For example, a birthday
        // on 12 May and today on 11 May gives one less.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
            < dateOfBirth.get(Calendar.MONTH) * 100 + dateOfBirth.get(Calendar.DAY_OF_MONTH)) {
            age--
        }
        return age
    }

    val birthYear: String
        get() {
            Timber.d("birthDate=$birthDate")
            var birthYear = ""
            if (birthDate.isNotEmpty()) {
                try {
                    // "1990-05-12" becomes "19900512" and then "1990". Text shorter than four
                    // characters throws, which is caught and gives "".
                    val digits = birthDate.replace("-", "")
                    birthYear = digits.substring(0, 4)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            Timber.d("birthYear=$birthYear")
            return birthYear
        }

    // endregion

    // region || Country Code ||

    val countryCodeFromPhone: Int
        get() {
            Timber.d("phone=$phone")
            var countryCode = 0

            if (phone.isNotEmpty()) {
                try {
                    // "+1 555-1234" gives "+1", then 1. A phone without separators is parsed
                    // whole, and a value past Int range throws, is caught and gives 0.
                    val numbers = phone.split(" ", "-")
                    countryCode = numbers[0].replace("+", "").toInt()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            Timber.d("countryCode=$countryCode")

            return countryCode
        }

    // endregion

    // region || Phone Number ||

    val localNumberFromPhone: String
        get() {
            Timber.d("phone=$phone")
            var localNumber = phone
            try {
                // "+1 555-1234" cuts at the space, giving "555-1234". A phone with no space or
                // hyphen is kept only if Util.isPhoneNumberValid accepts it, and is otherwise
                // empty.
                localNumber = when {
                    phone.contains(" ") -> phone.substring(phone.indexOf(" ") + 1)
                    phone.contains("-") -> phone.substring(phone.indexOf("-") + 1)
                    else -> if (Util.isPhoneNumberValid(phone)) phone else ""
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
            Timber.d("localNumber=$localNumber")
            return localNumber
        }

    // endregion

}
