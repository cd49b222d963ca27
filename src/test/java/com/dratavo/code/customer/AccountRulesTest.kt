/*
 * Checks account rules that hold apart from any screen: the sign-up password pattern, which
 * profile fields count as filled in, how age follows from a birth date, and how server error ids
 * map to the app's messages. Each test compares whole lists of results, so one assertion covers
 * several inputs.
 */
package com.dratavo.code.customer

import com.dratavo.code.R
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.utils.ErrorCode
import com.dratavo.sdk.util.CWErrorData
import java.time.LocalDate
import java.time.Period
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountRulesTest {

    @Test
    fun signupPasswordNeedsEightCharactersWithDigitUpperLowerAndSymbol() {
        // The pattern describes passwords to reject, so a match means invalid.
        val invalid = Regex(UserSignupActivity.PASSWORD_INVALID_PATTERN)
        // The first two inputs have eight or more characters of all four kinds and do not match;
        // "Ab1!" is too short, the next four each lack one kind (digit, uppercase, lowercase,
        // symbol), and the empty string matches too.
        assertEquals(listOf(false, false, true, true, true, true, true, true),
            listOf("Abcdef1!", "Passw0rd#", "Ab1!", "Abcdefg!", "abcdef1!", "ABCDEF1!", "Abcdefg1", "").map { invalid.matches(it) })
    }

    @Test
    fun profileIsCompleteOnlyWithRealNamesAndABirthDate() {
        val complete = CustomerTable(firstName = "Mina", lastName = "Park", birthDate = "1990-01-01")
        assertEquals(listOf(true, true, true), listOf(complete.isFirstNameSet, complete.isLastNameSet, complete.isBirthDateSet))
        for (placeholder in listOf("", "XX", "null")) {
            val customer = CustomerTable(firstName = placeholder, lastName = placeholder, birthDate = placeholder)
            // The placeholder is the assertion message, so a failure names the value that broke;
            // the birth-date flag is expected to be true only for "null".
            assertEquals(placeholder, listOf(false, false, placeholder == "null"),
                listOf(customer.isFirstNameSet, customer.isLastNameSet, customer.isBirthDateSet))
        }
        // Sign-up on a server with a CRM of its own registers these placeholders.
        val signedUp = CustomerTable(firstName = "FirstName", lastName = "LastName")
        assertEquals(listOf(false, false), listOf(signedUp.isFirstNameSet, signedUp.isLastNameSet))
    }

    @Test
    fun ageTurnsOnTheBirthdayInLeapAndCommonYears() {
        // Born exactly 30 years before today gives age 30, and born one day later gives 29, as
        // Period.between computes; four consecutive years take in both leap and common birth
        // years.
        val today = LocalDate.now()
        for (years in 30..33) { // birth years of both kinds, leap and common
            for (birthDate in listOf(today.minusYears(years.toLong()), today.minusYears(years.toLong()).plusDays(1))) {
                assertEquals("$birthDate", Period.between(birthDate, today).years, CustomerTable(birthDate = "$birthDate").age)
            }
        }
    }

    @Test
    fun errorCodesGiveTheAppsMessageElseTheServersMessageStays() {
        // toInt succeeds only if CWErrorData's toString gives the bare id back.
        val code = { id: Int -> ErrorCode.fromId(CWErrorData().apply { errorCode = id }.toString().toInt()) }
        assertEquals(listOf(R.string.error_login_again, R.string.error_login_again, R.string.error_login_again, R.string.error_no_user_data,
            R.string.error_id_exist, R.string.error_license_expired),
            listOf(4010, 401, 42001, 1004, 1001, -203).map { code(it).stringId })
        // Ids with no mapping give NONE, which leaves the server's own message shown.
        assertEquals(listOf(ErrorCode.NONE, ErrorCode.NONE), listOf(code(4011), code(-1)))
    }
}
