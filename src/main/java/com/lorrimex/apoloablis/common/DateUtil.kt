/*
 * Collects date and time helpers built on SimpleDateFormat: pattern strings and millisecond
 * constants, parsing and formatting with caller-supplied patterns, conversion between the device
 * time zone and UTC, and relative "ago" text. The init block fills in every pattern and constant,
 * and callers read them through getters whose setters are private. Every method except
 * toTimeStamp(String) builds a fresh formatter on each call; that one reuses timeStampFormat and
 * resets its zone to UTC each time. Parse failures are caught and returned as null rather than
 * thrown.
 */
package com.lorrimex.apoloablis.common

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtil {

    private const val SECOND_MILLIS = 1000
    /**
     * Int millisecond sizes used by formatLastOnline; the largest, DAY_MILLIS, is 86,400,000,
     * which still fits in an Int.
     */
    private var MINUTE_MILLIS = 0                  // 60 * SECOND_MILLIS
    private var HOUR_MILLIS = 0                  // 60 * MINUTE_MILLIS
    private var DAY_MILLIS = 0                    // 24 * HOUR_MILLIS
    var DATE_TIME_FORMAT = ""
        private set
    var YYYYMMDDTHHMMSS = ""
        private set
    var YYYYMMDDTHHMMSSD = ""
        private set
    var MMDDYYYYHHMMSSA = ""
        private set
    var MMDDYYYY = ""
        private set
    var YYYYMMDD = ""
        private set
    var DDMMYYYY = ""
        private set
    var MMMMDDYYYY = ""
        private set
    var MMMDDYYYY = ""
        private set
    var MMMMDD = ""
        private set
    var HHMM = ""
        private set
    var HHMMA = ""
        private set
    var HMMA = ""
        private set
    var A = ""
        private set
    var SECOND_IN_MILLIS: Long = 0
        private set
    var MINUTE_IN_MILLIS: Long = 0
        private set
    var HOUR_IN_MILLIS: Long = 0
        private set
    var DAY_IN_MILLIS: Long = 0
        private set

    private val timeStampFormat: SimpleDateFormat

    /**
     * Property initialisers run first, so every pattern reads as "" until this block assigns it.
     */
    init {
        MINUTE_MILLIS = 1 * SECOND_MILLIS * 60
        HOUR_MILLIS = 60 * MINUTE_MILLIS
        DAY_MILLIS = 24 * HOUR_MILLIS
        DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        YYYYMMDDTHHMMSS = "yyyy-MM-dd'T'HH:mm:ss"
        YYYYMMDDTHHMMSSD = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        MMDDYYYYHHMMSSA = "MM/dd/yyyy hh:mm:ss a"
        MMDDYYYY = "MM-dd-yyyy"
        YYYYMMDD = "yyyy-MM-dd"
        DDMMYYYY = "dd/MM/yyyy"
        MMMMDDYYYY = "MMMM dd, yyyy"
        MMMDDYYYY = "MMM dd, yyyy"
        MMMMDD = "MMMM dd"
        HHMM = "hh:mm"
        HHMMA = "hh:mm a"
        HMMA = "h:mm a"
        A = "a"
        SECOND_IN_MILLIS = 1000
        MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS
        HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS
        DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS
        // Built last because it reads DATE_TIME_FORMAT; built any earlier, it would get the empty
        // pattern.
        timeStampFormat = SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault())
    }

    fun convertStringToDate(dateStr: String, format: String): Date? {
        var date: Date? = null
        // Uses the default locale; because leniency is off, out-of-range fields such as month 13
        // fail instead of rolling over, and any exception, including a bad pattern, yields null.
        val formatter = SimpleDateFormat(format)
        try {
            formatter.isLenient = false
            date = formatter.parse(dateStr)
        } catch (ignored: Exception) {
        }

        return date
    }

    /**
     * The Int duration is widened to Long before multiplying, so addDate(d, 3, DAY_IN_MILLIS) adds
     * 259,200,000 ms; a negative duration moves back in time.
     */
    fun addDate(dateFrom: Date, duration: Int, unit: Long): Date {
        val date = Date()
        date.time = dateFrom.time + duration * unit
        return date
    }

    fun formatDate(date: Date, format: String): String {
        val formatter = SimpleDateFormat(format)
        return formatter.format(date)
    }

    fun convertDateToUtc(date: String, localFormat: String, utcFormat: String): String? {
        val tzFom = TimeZone.getDefault()
        val tzTo = TimeZone.getTimeZone("UTC")
        return convertDateTimezone(date, localFormat, utcFormat, tzFom, tzTo)
    }

    fun convertDateToLocal(date: String, utcFormat: String, localFormat: String): String? {
        val tzFom = TimeZone.getTimeZone("UTC")
        val tzTo = TimeZone.getDefault()
        return convertDateTimezone(date, utcFormat, localFormat, tzFom, tzTo)
    }

    /**
     * Parses the text as a wall-clock time in tzFom, then prints the same instant in tzTo; for
     * example, 14:30 read as UTC prints as 16:30 in a UTC+2 zone. Returns null on a
     * ParseException.
     */
    fun convertDateTimezone(
        date: String,
        dateFormat1: String,
        dateFormat2: String,
        tzFom: TimeZone,
        tzTo: TimeZone
    ): String? {
        val format1 = SimpleDateFormat(dateFormat1)
        val format2 = SimpleDateFormat(dateFormat2)

        var resultDate: String? = null
        try {
            format1.timeZone = tzFom
            val d = format1.parse(date)
            format2.timeZone = tzTo
            resultDate = format2.format(d)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return resultDate
    }

    fun convertDateToString(date: Date, dateFormat: String): String {
        val format = SimpleDateFormat(dateFormat)
        format.isLenient = false
        return format.format(date)
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker in the default locale and zone.
     */
    fun toDateTime(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault()).format(date)
    }

    /**
     * Treats the trailing Z as a literal character and forces UTC on the shared formatter so the
     * text is read as UTC; unparseable input returns null.
     */
    fun toTimeStamp(str: String): Date? {
        var date: Date? = null
        try {
            timeStampFormat.timeZone = TimeZone.getTimeZone("UTC")
            date = timeStampFormat.parse(str)
        } catch (ignored: ParseException) {
        }

        return date
    }

    /**
     * Produces a compact 14-digit string in the device time zone, with no separators.
     */
    fun toTimeStamp(date: Date): String {
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date)
    }

    /**
     * A null date produces an empty string instead of throwing.
     */
    fun toDate(date: Date?): String {
        return if (date == null) "" else SimpleDateFormat(
            "MM/dd/yyyy",
            Locale.getDefault()
        ).format(date)
    }

    /**
     * Encodes the 24-hour time as a number, so 09:05 becomes 905.0 and 23:59 becomes 2359.0, which
     * keeps times ordered numerically.
     */
    fun toTime(date: Date): Double {
        return SimpleDateFormat("HHmm", Locale.getDefault()).format(date).toDouble()
    }

    fun toTimeRange(date1: Date, date2: Date): String {
        val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return format.format(date1) + " - " + format.format(date2)
    }

    /*
     * hour in 24-hour format;
     * 00:00 to 23:59
     */
    fun isBetweenTime(date1: Date, date2: Date): Boolean {
        val startTime = toTime(date1)
        val endTime = toTime(date2)
        val date = Date()//current date
        val calendar = Calendar.getInstance()
        calendar.time = date
        val crrTime =
            (calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE)).toDouble()

        // A normal window is inclusive at both ends; a window with end < start wraps past
        // midnight, so 2200 to 0600 matches both 2330 and 0500. Equal start and end match nothing.
        if (endTime > startTime) {
            if (crrTime >= startTime && crrTime <= endTime) {
                return true
            }
        } else if (endTime < startTime) {
            if (crrTime >= startTime || crrTime <= endTime) {
                return true
            }
        }

        return false
    }

    /**
     * Reads the current epoch milliseconds afresh on every access.
     */
    val timeMili: Long
        get() {
            val date = Date()
            return date.time
        }

    /**
     * Truncates toward zero, so 1,999 ms gives 1; the result is negative when endDate precedes
     * startDate.
     */
    fun getSecondsDifference(startDate: Date, endDate: Date): Long {
        val different = endDate.time - startDate.time
        return TimeUnit.MILLISECONDS.toSeconds(different)
    }

    fun formatLastOnline(lastOnline: Date): String {
        try {
            var timeInMilliseconds = lastOnline.time
            // Values below 10^12 are taken to be epoch seconds and are scaled up to milliseconds.
            if (timeInMilliseconds < 1000000000000L) {
                timeInMilliseconds *= 1000
            }
            val now = System.currentTimeMillis()

            val diff = now - timeInMilliseconds

            Log.d("DateUtil", "DIFF : $diff")

            var lastTime = ""

            // Buckets are checked in order: a 30-minute diff gives "30 minutes ago", 60 minutes
            // gives "hour ago", and 3 hours gives "3 hours ago". Diffs between 24 and 48 hours
            // stay in hours, for example "30 hours ago", and anything beyond that is shown in
            // whole days. A negative diff, from a future time, falls into "minute ago".
            if (diff < MINUTE_MILLIS * 2) {
                lastTime = "minute ago"
            } else if (diff < MINUTE_MILLIS * 50) {
                lastTime = (diff / MINUTE_MILLIS).toString() + " minutes ago"
            } else if (diff < MINUTE_MILLIS * 90) {
                lastTime = "hour ago"
            } else if (diff < HOUR_MILLIS * 24) {
                lastTime = "" + (diff / HOUR_MILLIS).toString() + " hours ago"
                // This branch only sees diffs of 90 minutes or more, so only 90 to 119 minutes
                // divide to 1 and get the singular "1 hour ago".
                if (diff / HOUR_MILLIS == 1L)
                    lastTime = "" + (diff / HOUR_MILLIS).toString() + " hour ago"
            } else if (diff < HOUR_MILLIS * 48) {
                lastTime = (diff / HOUR_MILLIS).toString() + " hours ago"
            } else {
                lastTime = (diff / DAY_MILLIS).toString() + " days ago"
            }

            return lastTime
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when the try block throws.
        return ""
    }

    /**
     * Wraps epoch milliseconds into a Date through a Calendar in the default zone.
     */
    fun convertLongToDate(millis: Long): Date {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        return calendar.time
    }
}
