/*
 * Sets a repeating wake-up alarm that sends the last saved rotationIndex to EventBroadcastReceiver
 * every twelve hours, then finishes the job at once.
 */
package com.draletro.rotationcontrol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

public class ScheduleJobService extends JobService {

    public final static int JOB_ID = 0;

    @Override
    public boolean onStartJob(JobParameters jobData) {

        Context context = ScheduleJobService.this;

        context = context.getApplicationContext();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Today's date and the current minute are kept, but hour, second and millisecond become 5,
        // 5 and 20. If that time has already passed, the first alarm fires right away.
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.SECOND, 5);
        calendar.set(Calendar.MILLISECOND, 20);
        long startTime = calendar.getTimeInMillis();

        Intent intentAlarm = new Intent(context, EventBroadcastReceiver.class);
        Bundle bunAlarm = new Bundle();
        // -1 is sent when no index was ever saved.
        bunAlarm.putInt("rotationIndex", AppRotationControl.preferences.getInt("rotationIndex", -1));
        intentAlarm.putExtras(bunAlarm);

        // Request code 41 with FLAG_CANCEL_CURRENT replaces any earlier alarm intent, so repeated
        // jobs still leave one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 41, intentAlarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        // The interval is 1000*60*60*12 = 43,200,000 ms, which is twelve hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, 1000 * 60 * 60 * 12, pendingIntent);

        // Returning false reports that all work finished synchronously, so the job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobData) {
        return false;
    }
}
