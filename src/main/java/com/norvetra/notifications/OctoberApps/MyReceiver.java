/*
 * Flashes the camera torch for incoming calls and SMS. On each broadcast it first reloads user
 * preferences from the "MyPrefs" store into static fields on MainActivity, reads screen and
 * battery state, and acts only while Setting.getState() is on. A call must also pass the call
 * flag, a battery floor, the screen-in-use option and a quiet-hours window, and it flashes only
 * while ringing; an SMS needs only its flag. In both paths the current ringer mode must match an
 * enabled mode before Setting.blinkFlash runs, and that method sleeps on the receiving thread for
 * the whole pattern.
 */
package com.norvetra.notifications.OctoberApps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvetra.notifications.OctoberApps.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyReceiver extends BroadcastReceiver {
    SharedPreferences sharedPreferences;
    boolean isBlinking = true;
    CameraManager mCameraManager;
    String mCameraId;

    /**
     * Milliseconds per pattern step, read from "blink_delay" with a default of 100 and passed
     * straight to Thread.sleep in Setting.
     */
    long blink_delay;
    /**
     * True when any display is not off, as reported by Setting.checkIsPhoneUsed.
     */
    boolean isPhoneUsed;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown below is printed and the broadcast ends without a flash; this
        // includes a null action or a quiet-hours string that fails to parse.
        try {
            AudioManager am = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            Setting setting = new Setting(context);
            // Mode 0 is Context.MODE_PRIVATE, the same file Setting opens, so values saved through
            // Setting reach this receiver.
            sharedPreferences = context.getSharedPreferences("MyPrefs", 0);
            // These are copied into MainActivity statics on every broadcast. Setting.blinkFlash
            // reads is_continuous from there, so this load must run before any flash.
            MainActivity.is_flashlight_for_sms = sharedPreferences.getBoolean("is_flashlight_for_sms", false);
            MainActivity.is_flashlight_for_calls = sharedPreferences.getBoolean("is_flashlight_for_calls", false);
            MainActivity.is_silent_mode = sharedPreferences.getBoolean("is_silent_mode", false);
            MainActivity.is_vibration_mode = sharedPreferences.getBoolean("is_vibration_mode", false);
            MainActivity.is_normal_mode = sharedPreferences.getBoolean("is_normal_mode", false);
            MainActivity.is_continuous = sharedPreferences.getBoolean("is_continuous", true);
            MainActivity.phone_using = sharedPreferences.getBoolean("phone_using", false);
            // Minimum battery percentage for call flashing, default 10.
            MainActivity.power_save_value = sharedPreferences.getInt("power_save_value", 10);
            MainActivity.is_do_not_disturb_mode = sharedPreferences.getBoolean("is_do_not_disturb_mode", false);

            blink_delay = sharedPreferences.getLong("blink_delay", 100);
            // With all four quiet-hours values at the default 0, start and end are both 00:00. No
            // time can fall strictly inside that window, so quiet hours never apply.
            MainActivity.mHourStart = sharedPreferences.getInt("m_hour_start", 0);
            MainActivity.mMinuteStart = sharedPreferences.getInt("m_minute_start", 0);
            MainActivity.mHourEnd = sharedPreferences.getInt("m_hour_end", 0);
            MainActivity.mMinuteEnd = sharedPreferences.getInt("m_minute_endnd", 0);

            isPhoneUsed = setting.checkIsPhoneUsed(context);

            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // Remaining charge as a percentage from 0 to 100.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            // This is the master switch written by Setting.setOnOrOff. While it is off, which is
            // the default, both broadcasts are ignored.
            if (setting.getState()) {

                if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                    if(MainActivity.is_flashlight_for_calls) {
                        // Example: with the default floor of 10, a battery at 8% skips flashing
                        // and one at 10% passes.
                        if(MainActivity.power_save_value <= batLevel) {
                            // Flashing is skipped only when a screen is on and the user has also
                            // enabled the in-use suppression option.
                            if(!isPhoneUsed || !MainActivity.phone_using) {
                                // At least one ringer mode must be enabled here; the switch below
                                // then checks whether the current mode is one of the enabled ones.
                                if(MainActivity.is_silent_mode || MainActivity.is_vibration_mode || MainActivity.is_normal_mode) {

                                    Calendar c = Calendar.getInstance();
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);

                                    // Each time string parses onto the same base day, so the
                                    // comparisons depend only on hour and minute. The parser
                                    // accepts single digits, so "9:5" reads as 09:05.
                                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

                                    Date start = formatter.parse(MainActivity.mHourStart+":"+ MainActivity.mMinuteStart);
                                    Date end = formatter.parse(MainActivity.mHourEnd+":"+MainActivity.mMinuteEnd);
                                    Date now = formatter.parse(hour+":"+minute);

                                    // Strictly inside the quiet window nothing happens. Example:
                                    // for start 22:00 and end 23:00, the method returns at 22:30,
                                    // but at exactly 22:00 or 23:00 the flash still runs.
                                    if(start.before(now) && end.after(now)){
                                        return;
                                    }

                                    // This intent names MyService for the stopService call in the
                                    // non-ringing branch.
                                    Intent intentService = new Intent(context, MyService.class);
                                    intentService.setAction("android.intent.action.PHONE_STATE");
                                    TelephonyManager tm = (TelephonyManager) context.getSystemService(
                                            Context.TELEPHONY_SERVICE);
                                    // PHONE_STATE broadcasts also arrive when a call is answered
                                    // or ends; only the ringing state flashes, and any other state
                                    // stops the service.
                                    int state = tm.getCallState();
                                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                                        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                                        try {
                                            // Get the ID of the first camera
                                            mCameraId = mCameraManager.getCameraIdList()[0];
                                        } catch (CameraAccessException e) {
                                            e.printStackTrace();
                                        }

                                        // The ringer mode decides which enabled flag must be true.
                                        // Example: on vibrate with only is_silent_mode set, no
                                        // flash happens.
                                        int ringermode = am.getRingerMode();
                                        switch (ringermode) {
                                            case AudioManager.RINGER_MODE_SILENT:
                                                Log.i("MyApp", "Silent mode");
                                                if (MainActivity.is_silent_mode) {
                                                    // This blocks the receiving thread for the whole
                                                    // pattern, for example 16 steps × 100 ms = 1.6 s.
                                                    setting.blinkFlash(mCameraManager, context, blink_delay);
                                                }

                                                break;
                                            case AudioManager.RINGER_MODE_VIBRATE:
                                                Log.i("MyApp", "Vibrate mode");
                                                if (MainActivity.is_vibration_mode) {
                                                    setting.blinkFlash(mCameraManager, context, blink_delay);
                                                }

                                                break;
                                            case AudioManager.RINGER_MODE_NORMAL:
                                                Log.i("MyApp", "Normal mode");
                                                if (MainActivity.is_normal_mode) {
                                                    setting.blinkFlash(mCameraManager, context, blink_delay);
                                                }
                                                break;
                                        }

                                    } else {
                                        isBlinking = false;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            context.stopService(intentService);
                                        }
                                    }

                                    Log.d("TAG", "hello from receiver CALL");
                                }
                            }
                        }
                    }
                }
                else if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
                    // The SMS path skips the battery, screen-in-use and quiet-hours checks used
                    // for calls, and it flashes at once because no ringing state is involved.
                    if(MainActivity.is_flashlight_for_sms) {
                        if (MainActivity.is_silent_mode || MainActivity.is_vibration_mode || MainActivity.is_normal_mode) {
                            Intent intentService = new Intent(context, MyService.class);
                            intentService.setAction("android.provider.Telephony.SMS_RECEIVED");
                            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                            try {
                                // Get the ID of the first camera
                                mCameraId = mCameraManager.getCameraIdList()[0];
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }

                            // Same ringer-mode gating as the call path: the current mode must
                            // match an enabled flag.
                            int ringermode = am.getRingerMode();
                            switch (ringermode) {
                                case AudioManager.RINGER_MODE_SILENT:
                                    Log.i("MyApp", "Silent mode");
                                    if (MainActivity.is_silent_mode) {
                                        setting.blinkFlash(mCameraManager, context, blink_delay);
                                    }
                                    break;
                                case AudioManager.RINGER_MODE_VIBRATE:
                                    Log.i("MyApp", "Vibrate mode");
                                    if (MainActivity.is_vibration_mode) {

                                        setting.blinkFlash(mCameraManager, context, blink_delay);

                                    }
                                    break;
                                case AudioManager.RINGER_MODE_NORMAL:
                                    Log.i("MyApp", "Normal mode");
                                    if (MainActivity.is_normal_mode) {
                                        setting.blinkFlash(mCameraManager, context, blink_delay);

                                    }
                                    break;
                            }

                            Log.d("TAG", "hello from receiver SMS");
                        }
                    }


                }


            }

        } catch (Exception e) {
            // Only the stack trace is printed; onReceive then returns normally.
            e.printStackTrace();
        }
    }
}
