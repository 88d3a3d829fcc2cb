/*
 * Runs once when the process starts: it stores the application context and its default
 * SharedPreferences in static fields, which the services and receiver read directly, and registers
 * notification channels through RotationNotification.createChannels.
 */
package com.draletro.rotationcontrol;

import app.rotation.notify.RotationNotification;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppRotationControl extends Application {

    public static Context context;
    public static SharedPreferences preferences;
    public static Notification notification;

    @Override
    public final void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        RotationNotification.createChannels(context);

    }
}
