/*
 * Writes an event with a pop-up reminder into the device's first calendar through the Calendar
 * content provider. addEventToCalendar looks up a calendar id, inserts the event, and then passes
 * the new event id to addReminderToEvent. A missing calendar or a failed insert shows the same
 * toast instead of calling onSuccess.
 */
package me.torvarex.app.utils

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract

import java.util.TimeZone

import me.torvarex.app.common.ext.singleToast

object CalendarUtils {

    // 获取首个日历的ID
    private fun getCalendarId(context: Context): Long? {
        val uri = CalendarContract.Calendars.CONTENT_URI
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )
        // Takes the first row of an unfiltered query, and a null cursor or an empty result yields
        // null. use closes the cursor even on the early return.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
            }
        }
        return null
    }

    // 添加事件到日历的函数
    fun addEventToCalendar(context: Context, title: String, startTime: Long, endTime: Long, alarmTime: Int, url: String,note:String,onSuccess: () -> Unit) {
        val calendarId = getCalendarId(context)
        if (calendarId == null) {
            singleToast("添加到日历失败")
            return
        }

        // Times arrive in seconds and are stored in milliseconds, so 90 becomes 90000.
        val values = ContentValues().apply {
            put(CalendarContract.Events.DTSTART, startTime * 1000)
            put(CalendarContract.Events.DTEND, endTime * 1000)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, "")
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            // trimMargin strips the bar and the blank last line, giving the note, a newline, then
            // the url. A blank note is dropped as well, leaving only the url.
            put(
                CalendarContract.Events.DESCRIPTION,
"""$note
|$url
""".trimMargin())
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }

        runCatching {
            val uri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
            // The new row's id is the last segment of the returned uri. A null uri or a
            // non-numeric segment throws, so onFailure runs.
            val eventId = uri?.lastPathSegment?.toLongOrNull() ?: throw Throwable("添加到日历失败")
            addReminderToEvent(context,eventId,alarmTime)
        }.onSuccess {
            onSuccess()
        }.onFailure {
            singleToast("添加到日历失败")
        }
    }

    // 添加提醒的函数
    private fun addReminderToEvent(context: Context, eventId: Long, reminderTime: Int) {
        val values = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            put(CalendarContract.Reminders.MINUTES, reminderTime) // 提前提醒的时间，单位为分钟
            put(
                CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.METHOD_ALERT
            ) // 提醒方式为弹窗提醒
        }
        context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
    }


}
