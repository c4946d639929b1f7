/*
 * Drives the flash-alert receiver and the options screen through Robolectric and checks the torch
 * patterns they produce. setUp gives the app one camera with a flash, 50% battery, phone-state
 * permission and options that allow flashing; each test then changes one input, triggers a call,
 * SMS or preview, and compares the recorded torch string. broadcast and preview clear the record
 * first, so each result covers one trigger only.
 */
package com.norvetra.notifications.OctoberApps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.norvetra.notifications.OctoberApps.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(AppTestRunner.class)
public class FlashAlertsTest {
    private static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    /**
     * Eight on/off pairs, the pattern expected with is_continuous at its default.
     */
    private static final String FLASH = "0101010101010101";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", 0);
    /** Each torch change as a pattern step: '0' on, '1' off. */
    private final StringBuffer torch = new StringBuffer();

    @Before
    public void setUp() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        // With a null handler the callback runs on the registering thread's looper, here the main
        // looper, which is why broadcast idles it before reading.
        app.getSystemService(CameraManager.class).registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.append(enabled ? '0' : '1');
            }
        }, null);
        battery(50);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // commit writes before returning, so the options are in place before any broadcast reads
        // them.
        prefs.edit().putBoolean("is_power", true).putBoolean("is_flashlight_for_calls", true)
                .putBoolean("is_flashlight_for_sms", true).putBoolean("is_normal_mode", true)
                .putLong("blink_delay", 1).commit();
    }

    private void battery(int percent) {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    private void quietHoursAroundNow() {
        long day = 86_400_000;
        // Picks an offset that makes local time noon: with now at 03:00 UTC, now % day is
        // 10,800,000, so the offset is 43,200,000 − 10,800,000 = 32,400,000 ms (+9 h), inside the
        // quiet hours 11 to 13 set next; the offset stays within ±12 h, so it fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (day / 2 - System.currentTimeMillis() % day), "Noon"));
        prefs.edit().putInt("m_hour_start", 11).putInt("m_hour_end", 13).commit();
    }

    private String broadcast(Intent intent) {
        torch.setLength(0);
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and the torch callbacks before the record
        // is read.
        shadowOf(getMainLooper()).idle();
        return torch.toString();
    }

    private String ring() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        return broadcast(new Intent(PHONE_STATE));
    }

    private String sms() {
        return broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String preview(MainActivity screen) throws InterruptedException {
        torch.setLength(0);
        screen.findViewById(R.id.button_test).performClick();
        // Polls every 100 ms, up to 50 times (5 s), until something has been recorded and the
        // length did not change over the last interval, since the preview runs on its own thread.
        for (int size = -1, i = 0; i < 50 && (torch.length() == 0 || torch.length() != size); i++) {
            size = torch.length();
            Thread.sleep(100);
        }
        return torch.toString();
    }

    private void pickTime(MainActivity screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // Pressing the positive button delivers the picked time to the screen's OnTimeSetListener,
        // as a user confirming would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ringingCallBlinksTheTorch() {
        assertEquals(FLASH, ring());
    }

    @Test
    public void answeredCallStopsMyServiceWithoutFlash() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("", broadcast(new Intent(PHONE_STATE)));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void smsBlinksTheTorch() {
        assertEquals(FLASH, sms());
    }

    @Test
    public void masterSwitchGatesCallsAndSms() {
        Switch power = open().findViewById(R.id.switch_power);
        // Checked because setUp stored is_power true; each click flips the switch and its listener
        // passes the new state to Setting.
        assertTrue(power.isChecked());
        power.performClick();
        assertEquals("", ring());
        assertEquals("", sms());
        power.performClick();
        assertEquals(FLASH, ring());
    }

    @Test
    public void optionsShowTheSavedValuesAndSaveUnderTheReceiversKeys() {
        prefs.edit().clear().putInt("power_save_value", 30).commit();
        MainActivity screen = open();
        EditText battery = screen.findViewById(R.id.edit_battery);
        assertEquals("30", battery.getText().toString());
        int[] checks = {R.id.check_calls, R.id.check_sms, R.id.check_silent, R.id.check_vibrate, R.id.check_normal,
                R.id.check_continuous, R.id.check_phone_using};
        String[] keys = {"is_flashlight_for_calls", "is_flashlight_for_sms", "is_silent_mode", "is_vibration_mode",
                "is_normal_mode", "is_continuous", "phone_using"};
        for (int i = 0; i < checks.length; i++) {
            CheckBox check = screen.findViewById(checks[i]);
            check.performClick();
            // The default passed to getBoolean is the opposite of the check state, so the
            // assertion fails if the key was never written.
            assertEquals(keys[i], check.isChecked(), prefs.getBoolean(keys[i], !check.isChecked()));
        }
        battery.setText("20");
        ((EditText) screen.findViewById(R.id.edit_delay)).setText("5");
        pickTime(screen, R.id.button_quiet_start, 9, 5);
        pickTime(screen, R.id.button_quiet_end, 17, 30);
        assertEquals(20, prefs.getInt("power_save_value", 0));
        assertEquals(5, prefs.getLong("blink_delay", 0));
        assertEquals(9, prefs.getInt("m_hour_start", 0));
        assertEquals(5, prefs.getInt("m_minute_start", 0));
        assertEquals(17, prefs.getInt("m_hour_end", 0));
        assertEquals(30, prefs.getInt("m_minute_endnd", 0));
    }

    @Test
    public void testButtonPreviewsTheFlash() throws InterruptedException {
        assertEquals("0101", preview(open()));
    }

    @Test
    public void eachCallGateAloneBlocksTheFlash() {
        // Expected to block at 9% but not at 10%, the default power_save_value.
        battery(9);
        assertEquals("", ring());
        battery(10);
        put("phone_using", true);
        assertEquals("", ring());
        // With the display off, phone_using no longer blocks, so the flash returns; the display
        // stays off for the rest of the test.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        assertEquals(FLASH, ring());
        // With the ringer still normal, allowing only vibration mode is expected to block.
        prefs.edit().putBoolean("is_vibration_mode", true).putBoolean("is_normal_mode", false).commit();
        assertEquals("", ring());
        put("is_normal_mode", true);
        quietHoursAroundNow();
        assertEquals("", ring());
    }

    @Test
    public void smsSkipsTheCallOnlyGatesAndKeepsItsOwn() {
        // Battery 0, phone in use and quiet hours, each of which blocks a call above, leave the
        // SMS flash on.
        battery(0);
        put("phone_using", true);
        quietHoursAroundNow();
        assertEquals(FLASH, sms());
        prefs.edit().putBoolean("is_vibration_mode", true).putBoolean("is_normal_mode", false).commit();
        assertEquals("", sms());
        // The ringer now matches the vibration option, so only the SMS switch turned off next
        // blocks the flash.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        put("is_flashlight_for_sms", false);
        assertEquals("", sms());
    }

    @Test
    public void unevenPatternsEndWithTheTorchOff() throws InterruptedException {
        put("is_continuous", false);
        // Both records have an odd number of changes and still end with '1', a switch to off.
        assertEquals("11100100111001001", ring());
        assertEquals("111001001", preview(open()));
    }

    @Test
    public void errorsAreCaughtAndPrintedAndTheReceiverGoesOn() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // An intent sent straight to MyReceiver with no action is expected to print a
            // NullPointerException, and the ring after it must still flash.
            broadcast(new Intent(app, MyReceiver.class));
            assertEquals(FLASH, ring());
            // With the only camera removed, the next ring is expected to print an
            // ArrayIndexOutOfBoundsException rather than fail the test.
            shadowOf(app.getSystemService(CameraManager.class)).removeCamera("0");
            ring();
        } finally {
            // Restoring System.err in finally keeps later tests printing to the real stream even
            // if an assertion fails.
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("NullPointerException"));
        assertTrue(printed.toString().contains("ArrayIndexOutOfBoundsException"));
    }
}
