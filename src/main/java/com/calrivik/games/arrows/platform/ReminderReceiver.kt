/*
 * Keeps a daily alarm that wakes this receiver, which posts a notification opening MainActivity.
 * schedule builds the same broadcast PendingIntent to set or cancel, so a later call replaces or
 * removes the earlier alarm.
 */
package com.calrivik.games.arrows.platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.calrivik.games.arrows.MainActivity
import com.calrivik.games.arrows.R
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/** Posts the daily reminder when its alarm goes off. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = NotificationManagerCompat.from(context)
        // Re-creating a channel with an existing id keeps it and only updates its name, so this
        // can run on every alarm; from Android 8 on, notify needs the channel to exist.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.reminder_channel)).build()
        )
        val open = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        // A fixed notification id means a new reminder replaces the last one instead of stacking.
        manager.notify(
            1,
            NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build(),
        )
    }

    companion object {
        const val CHANNEL = "daily_reminder"

        /** Repeats the alarm daily from the next time the clock shows minutesOfDay, or cancels it. */
        fun schedule(context: Context, enabled: Boolean, minutesOfDay: Long) {
            val alarms = context.getSystemService(AlarmManager::class.java)!!
            val pending = PendingIntent.getBroadcast(context, 0, Intent(context, ReminderReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
            if (!enabled) return alarms.cancel(pending)
            // Example: 1230 minutes gives 20:30 today.
            var next = LocalDate.now().atTime((minutesOfDay / 60).toInt(), (minutesOfDay % 60).toInt())
            // If that time has already passed today, the first alarm is tomorrow's.
            if (next.isBefore(LocalDateTime.now())) next = next.plusDays(1)
            val millis = next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // Inexact lets the system shift delivery to batch alarms; RTC_WAKEUP uses wall-clock
            // time and wakes the device.
            alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, millis, AlarmManager.INTERVAL_DAY, pending)
        }
    }
}
