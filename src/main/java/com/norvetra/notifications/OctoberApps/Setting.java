/*
 * Wraps the shared "MyPrefs" preferences for the on/off master switch and drives the camera torch.
 * setOnOrOff and getState write and read the "is_power" key, which MyReceiver checks before
 * anything else. blinkFlash and blinkFlashTest walk a character pattern chosen by
 * MainActivity.is_continuous. Each '0' turns the torch on and any other character turns it off,
 * with a sleep of blink_delay after every step on the caller's thread.
 */
package com.norvetra.notifications.OctoberApps;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.norvetra.notifications.OctoberApps.activities.MainActivity;

public class Setting {
    private SharedPreferences sharedPreferences;
    /**
     * One editor is created here and reused by every setOnOrOff call.
     */
    SharedPreferences.Editor editor;
    /**
     * Holds the last pattern chosen; each blink call overwrites it before looping.
     */
    String pattern;
    public Setting(Context context) {
        this.sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }

    /**
     * commit() writes synchronously, so getState() sees the new value as soon as this returns.
     */
    public void setOnOrOff(Boolean OnOrOff) {
        if (OnOrOff) {
            editor.putBoolean("is_power", true);
            editor.commit();

        } else {
            editor.putBoolean("is_power", false);
            editor.commit();

        }
    }

    public boolean getState() {
        // Defaults to false, so flashing stays off until setOnOrOff(true) has run.
        return sharedPreferences.getBoolean("is_power", false);

    }

    public void blinkFlash(CameraManager m_cameraManager, Context context, long blink_delay) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if(MainActivity.is_continuous) {
            // Sixteen alternating steps, eight on and eight off. With blink_delay 100 this takes
            // 1.6 s and leaves the torch off at the end.
            pattern = "0101010101010101";
        }else{
            // Seventeen steps in runs of on and off. At 100 ms per step this takes about 1.7 s and
            // ends with the torch off.
            pattern = "11100100111001001";
        }
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            try {
                if (ch == '0') {
                    // Both branches switch the torch of the first camera id in the list.
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);

                } else {
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
                }

            } catch (CameraAccessException e) {
            }
            // A sleep follows every step, including the last, so the total time is pattern length
            // × blink_delay.
            try {
                Thread.sleep(blink_delay);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void blinkFlashTest(CameraManager m_cameraManager, Context context, long blink_delay) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if(MainActivity.is_continuous) {
            // A shorter preview of four steps with two flashes, taking 400 ms at a 100 ms delay.
            pattern = "0101";
        }else{
            // Nine steps that end with the torch off, taking 900 ms at a 100 ms delay.
            pattern = "111001001";
        }
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            try {
                if (ch == '0') {
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);

                } else {
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
                }

            } catch (CameraAccessException e) {
            }
            try {
                Thread.sleep(blink_delay);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean checkIsPhoneUsed(Context context){
        /* The phone counts as in use while any display is not switched off */
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : dm.getDisplays()) {
            if (display.getState() != Display.STATE_OFF) {
                return true;
            }
        }
        // Also false when the display list is empty.
        return false;
    }
}
