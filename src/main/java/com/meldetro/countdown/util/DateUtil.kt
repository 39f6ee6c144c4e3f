package com.meldetro.countdown.util

import android.content.Context
import android.icu.util.ChineseCalendar
import android.text.format.DateUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date arithmetic and formatting; times are epoch milliseconds, days are local calendar days. */
object DateUtil {

  fun now(): Long = System.currentTimeMillis()

  fun getCalendar(time: Long): Calendar = Calendar.getInstance().apply { timeInMillis = time }

  fun getYear(time: Long): Int = getCalendar(time)[Calendar.YEAR]

  fun getMidnight(time: Long): Long = getCalendar(time).apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
  }.timeInMillis

  /**
   * Next local midnight minus 1 ms, so a 23- or 25-hour daylight-saving day still ends at
   * 23:59:59.999.
   */
  fun getEndOfDay(time: Long): Long = getCalendar(getMidnight(time)).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis - 1

  /** Whole days from a's local day to b's local day; negative when b's day is earlier. */
  fun daysBetween(a: Long, b: Long): Long = localDay(b) - localDay(a)

  /**
   * floorDiv, not /, so instants before 1970 still land on the right day. Example: local 23:00
   * Monday and 01:00 Tuesday are 1 day apart.
   */
  private fun localDay(time: Long) = Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DateUtils.DAY_IN_MILLIS)

  /** The time [days] days before [time] (a negative count goes after it). */
  fun daysBefore(days: Int, time: Long): Long = getCalendar(time).apply { add(Calendar.DAY_OF_MONTH, -days) }.timeInMillis

  // One format both ways; it is also the text of the date picker's selected calendar.
  private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

  /**
   * A new SimpleDateFormat per call, because one instance is not safe across threads; Locale.US
   * keeps ASCII digits.
   */
  fun formatDate(time: Long): String = dateFormat().format(Date(time))

  /**
   * Throws ParseException when text is not in yyyy-MM-dd form.
   */
  fun parseDate(text: String): Long = dateFormat().parse(text).time

  fun formatLongDate(time: Long): String = DateFormat.getDateInstance(DateFormat.LONG).format(Date(time))

  fun formatMonthDay(time: Long): String = SimpleDateFormat(
    android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd"), Locale.getDefault()
  ).format(Date(time))

  fun getTodayText(context: Context): String = DateUtils.formatDateTime(
    context, now(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_WEEKDAY
  )

  /** Lunar month and day in Chinese, e.g. 腊月十三, 闰四月初一. */
  fun formatLunar(time: Long): String {
    val c = ChineseCalendar().apply { timeInMillis = time }
    val d = c[ChineseCalendar.DAY_OF_MONTH]
    // Days 20 and 30 are special-cased because the formula would give 十十 and 廿十. Example: d = 13
    // picks index 1 then 2, giving 十三.
    val day = when (d) {
      20 -> "二十"
      30 -> "三十"
      else -> "${"初十廿"[(d - 1) / 10]}${"一二三四五六七八九十"[(d - 1) % 10]}"
    }
    // MONTH is 0-based, so 0 gives 正 and 11 gives 腊.
    return (if (c[ChineseCalendar.IS_LEAP_MONTH] == 1) "闰" else "") + "正二三四五六七八九十冬腊"[c[ChineseCalendar.MONTH]] + "月" + day
  }

  // First of time, time + 1 field unit, time + 2 ... (day pinned to the month's end) at or after from.
  private fun nextOccurrence(time: Long, from: Long, field: Int): Long {
    // Jumps to a year before from, counting 52 weeks or 12 months per year so it never overshoots.
    // Example: time in 2020, from in 2025, MONTH starts at k = 48. A time after from gives k = 0,
    // the time itself.
    var k = maxOf(0, (getYear(from) - getYear(time) - 1) * if (field == Calendar.WEEK_OF_YEAR) 52 else if (field == Calendar.MONTH) 12 else 1)
    while (true) {
      // Adding k to the original time on each pass keeps the day: Jan 31 gives Feb 28 or 29, then
      // Mar 31.
      val c = getCalendar(time).apply { add(field, k++) }
      if (c.timeInMillis >= from) return c.timeInMillis
    }
  }

  fun getNextWeekTime(time: Long): Long = nextOccurrence(time, now(), Calendar.WEEK_OF_YEAR)

  fun getNextMonthTime(time: Long): Long = nextOccurrence(time, now(), Calendar.MONTH)

  fun getNextYearTime(time: Long): Long = nextOccurrence(time, now(), Calendar.YEAR)

  /** Day (midnight) of the weekly date's next occurrence, today included. */
  fun getNextWeekDate(time: Long): Long = getMidnight(nextOccurrence(time, getMidnight(now()), Calendar.WEEK_OF_YEAR))

  /**
   * Comparing against today's midnight lets an occurrence earlier today still count as today.
   */
  fun getNextMonthDate(time: Long): Long = getMidnight(nextOccurrence(time, getMidnight(now()), Calendar.MONTH))

  fun getNextYearDate(time: Long): Long = getMidnight(nextOccurrence(time, getMidnight(now()), Calendar.YEAR))

  // First lunar month after time's (or, yearly, first non-leap month with its month number) holding time's
  // lunar day (the month's last day when shorter) at or after from; time of day kept.
  private fun nextLunar(time: Long, from: Long, yearly: Boolean): Long {
    val start = ChineseCalendar().apply { timeInMillis = time }
    val month = start[ChineseCalendar.MONTH]
    var k = maxOf(0, (getYear(from) - getYear(time) - 1) * 12)
    while (true) {
      // Cloned because add mutates the calendar.
      val c = (start.clone() as ChineseCalendar).apply { add(ChineseCalendar.MONTH, k++) }
      // k == 1 is time's own month and is accepted even when leap; later years accept only the
      // non-leap month with the same number.
      if (c.timeInMillis >= from && (!yearly || k == 1 || c[ChineseCalendar.MONTH] == month && c[ChineseCalendar.IS_LEAP_MONTH] == 0)) {
        return c.timeInMillis
      }
    }
  }

  fun getNextLunarMonthTime(timeMill: Long, from: Long): Long = nextLunar(timeMill, from, false)

  fun getNextLunarYearTime(timeMill: Long, from: Long): Long = nextLunar(timeMill, from, true)

  fun getNextLunarMonthDate(timeMill: Long, from: Long = now()): Long = getMidnight(nextLunar(timeMill, getMidnight(from), false))

  fun getNextLunarYearDate(timeMill: Long, from: Long = now()): Long = getMidnight(nextLunar(timeMill, getMidnight(from), true))
}
