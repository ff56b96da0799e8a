/*
 * Turns screen-on, boot-completed and user-present broadcasts into one app-specific
 * SCREEN_UNLOCKED_INTENT broadcast, and leaves the reaction to whatever receives it.
 */
package com.ralnoro.chalathi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnoro.chalathi.helpers.IntentConstants;

public class WakeUpReceiver extends BroadcastReceiver {
    private static final String TAG = "WakeUpReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Any other action is ignored and sends nothing.
        if (intentAction.equals(Intent.ACTION_SCREEN_ON) ||
                intentAction.equals(Intent.ACTION_BOOT_COMPLETED) ||
                intentAction.equals(Intent.ACTION_USER_PRESENT)) {
            Log.i(TAG, "onReceive:  Screen Unlocked");
            //Send the broadcast to the service and let the service take care of it.

            Intent wakeupIntent = new Intent(IntentConstants.SCREEN_UNLOCKED_INTENT);
            context.sendBroadcast(wakeupIntent);

        }
    }
}
