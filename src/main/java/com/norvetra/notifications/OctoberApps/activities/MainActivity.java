/*
 * Builds the options screen from saved preferences and copies each value into a public static
 * field when the screen loads and whenever the value changes. The power switch goes through
 * Setting instead, and the test button runs Setting's flash preview. bindOption, bindNumber and
 * bindTime each load a value, show it, and only then attach the listener that saves.
 */
package com.norvetra.notifications.OctoberApps.activities;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.norvetra.notifications.OctoberApps.R;
import com.norvetra.notifications.OctoberApps.Setting;

/**
 * The options screen. Each control shows its option from "MyPrefs" and saves a change at once under
 * MyReceiver's key and type, setting the matching static field.
 */
public class MainActivity extends Activity {
    /**
     * These statics change only when this screen loads or saves a value; until MainActivity runs
     * they keep their initial values: false, is_continuous true, power_save_value 10, times 0.
     */
    public static boolean is_flashlight_for_sms, is_flashlight_for_calls, is_silent_mode, is_vibration_mode,
            is_normal_mode, phone_using, is_do_not_disturb_mode;
    public static boolean is_continuous = true;
    public static int power_save_value = 10;
    public static int mHourStart, mMinuteStart, mHourEnd, mMinuteEnd;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, 1);

        Setting setting = new Setting(this);
        Switch power = findViewById(R.id.switch_power);
        power.setChecked(setting.getState());
        // Unlike the other options, the power state is read from and written through Setting, not
        // through save.
        power.setOnCheckedChangeListener((button, isChecked) -> setting.setOnOrOff(isChecked));

        bindOption(R.id.check_calls, "is_flashlight_for_calls", false);
        bindOption(R.id.check_sms, "is_flashlight_for_sms", false);
        bindOption(R.id.check_silent, "is_silent_mode", false);
        bindOption(R.id.check_vibrate, "is_vibration_mode", false);
        bindOption(R.id.check_normal, "is_normal_mode", false);
        bindOption(R.id.check_continuous, "is_continuous", true);
        bindOption(R.id.check_phone_using, "phone_using", false);
        // power_save_value is stored as an int and blink_delay as a long, so each is read with its
        // own getter and widened to long for bindNumber.
        bindNumber(R.id.edit_battery, "power_save_value", sharedPreferences.getInt("power_save_value", 10));
        bindNumber(R.id.edit_delay, "blink_delay", sharedPreferences.getLong("blink_delay", 100));
        bindTime(R.id.button_quiet_start, R.string.quiet_start, "m_hour_start", "m_minute_start");
        // The minute key is spelled m_minute_endnd here, in setField and in the stored
        // preferences, so all three must change together.
        bindTime(R.id.button_quiet_end, R.string.quiet_end, "m_hour_end", "m_minute_endnd");

        // A new thread keeps the flash sequence off the UI thread; blink_delay is read at click
        // time, so the last saved delay is used.
        findViewById(R.id.button_test).setOnClickListener(view -> new Thread(() -> setting.blinkFlashTest(
                getSystemService(CameraManager.class), this, sharedPreferences.getLong("blink_delay", 100))).start());
    }

    private void bindOption(int id, String key, boolean defaultValue) {
        CompoundButton option = findViewById(id);
        boolean saved = sharedPreferences.getBoolean(key, defaultValue);
        setField(key, saved);
        option.setChecked(saved);
        // The listener is attached after setChecked, so showing the saved value does not write it
        // back.
        option.setOnCheckedChangeListener((button, isChecked) -> save(key, isChecked));
    }

    private void bindNumber(int id, String key, long saved) {
        EditText field = findViewById(id);
        setField(key, (int) saved);
        field.setText(String.valueOf(saved));
        // Added after setText, so the initial text is not saved again.
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field saves nothing, since parseLong would throw on an empty string;
                // the previous value stays stored.
                if (s.length() > 0) {
                    long value = Long.parseLong(s.toString());
                    // The boxed type picks the SharedPreferences method in save: blink_delay must
                    // be a Long because it is read with getLong, and the rest Integer for getInt,
                    // since a mismatched type makes those getters throw ClassCastException.
                    // Example: typing 20 in the battery field saves putInt("power_save_value",
                    // 20).
                    save(key, key.equals("blink_delay") ? (Object) value : (Object) (int) value);
                }
            }
        });
    }

    private void bindTime(int id, int label, String hourKey, String minuteKey) {
        Button button = findViewById(id);
        TimePickerDialog.OnTimeSetListener show = (picker, hour, minute) -> {
            setField(hourKey, hour);
            setField(minuteKey, minute);
            button.setText(getString(label, hour, minute));
        };
        // Calling the listener directly with a null picker shows the saved time on the button at
        // startup without opening a dialog; an unsaved time shows as 0 and 0.
        show.onTimeSet(null, sharedPreferences.getInt(hourKey, 0), sharedPreferences.getInt(minuteKey, 0));
        // The dialog opens at the saved time in 24-hour mode; confirming saves both keys first and
        // then updates the fields and label through show.
        button.setOnClickListener(view -> new TimePickerDialog(this, (picker, hour, minute) -> {
            sharedPreferences.edit().putInt(hourKey, hour).putInt(minuteKey, minute).apply();
            show.onTimeSet(picker, hour, minute);
        }, sharedPreferences.getInt(hourKey, 0), sharedPreferences.getInt(minuteKey, 0), true).show());
    }

    private void save(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
        setField(key, value);
    }

    // blink_delay has no static field.
    private static void setField(String key, Object value) {
        switch (key) {
            case "is_flashlight_for_sms": is_flashlight_for_sms = (Boolean) value; break;
            case "is_flashlight_for_calls": is_flashlight_for_calls = (Boolean) value; break;
            case "is_silent_mode": is_silent_mode = (Boolean) value; break;
            case "is_vibration_mode": is_vibration_mode = (Boolean) value; break;
            case "is_normal_mode": is_normal_mode = (Boolean) value; break;
            case "is_continuous": is_continuous = (Boolean) value; break;
            case "phone_using": phone_using = (Boolean) value; break;
            case "power_save_value": power_save_value = (Integer) value; break;
            case "m_hour_start": mHourStart = (Integer) value; break;
            case "m_minute_start": mMinuteStart = (Integer) value; break;
            case "m_hour_end": mHourEnd = (Integer) value; break;
            case "m_minute_endnd": mMinuteEnd = (Integer) value; break;
        }
    }
}
