package com.dratavo.code.utils

import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException
import timber.log.Timber

object DateTimeUtil {

    fun localDateTimeToDateStrNoSep(localDateTime: LocalDateTime): String {
        return localDateTime.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
    }

    /**
     * Turns a server time stamp with an offset (e.g. "2021-05-12T03:45:10.000Z") into the device's
     * time zone in the given pattern. A time stamp that does not parse is returned as it is.
     */
    fun reformatTimeStampToLocal(timeStamp: String, pattern: String): String {
        return try {
            OffsetDateTime.parse(timeStamp).atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern(pattern))
        } catch (e: DateTimeParseException) {
            Timber.e(e)
            timeStamp
        }
    }
}
