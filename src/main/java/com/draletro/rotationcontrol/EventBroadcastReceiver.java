/*
 * Forwards any broadcast it receives to RotationService, and also to GestureService when
 * isBottomGesture is true, copying the action and any extras into each service intent.
 */
package com.draletro.rotationcontrol;

import oreo.OreoCompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class EventBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        Intent intentToStartService = new Intent(context, RotationService.class);
        // Stopping before starting makes each broadcast restart the service instead of only
        // delivering a new command to a running instance.
        context.stopService(intentToStartService);

        intentToStartService.setAction(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            intentToStartService.putExtras(extras);
        }

        // From O on, the start goes through OreoCompat, because directly starting a service from
        // the background is restricted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) OreoCompat.startForegroundService(context, intentToStartService);
        else context.startService(intentToStartService);

        // isBottomGesture defaults to false, so GestureService is restarted only once the setting
        // is on.
        if (AppRotationControl.preferences.getBoolean("isBottomGesture", false)) {

            intentToStartService = new Intent(context, GestureService.class);
            context.stopService(intentToStartService);

            intentToStartService.setAction(intent.getAction());
            extras = intent.getExtras();
            if (extras != null) {
                intentToStartService.putExtras(extras);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) OreoCompat.startForegroundService(context, intentToStartService);
            else context.startService(intentToStartService);

        }


    }
}
