/*
 * Counts app-open ads through the AppOpenAd log tag across foreground returns, before and after
 * the shown ad is dismissed.
 */
package com.norvetra.notifications.OctoberApps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.norvetra.notifications.OctoberApps.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** One test: ProcessLifecycleOwner keeps its state for the whole JVM. */
@RunWith(AppTestRunner.class)
public class AppOpenManagerTest {
    private static int shown() {
        return ShadowLog.getLogsForTag("AppOpenAd").size();
    }

    @Test
    public void adIsShownWhenTheAppComesBackOnlyWhenLoadedAndNoneIsShowing() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shown());
        screen.pause().stop();
        // Advancing a second lets ProcessLifecycleOwner's delayed stop fire, so the next start is
        // a return to the foreground and the ad loaded during setup is shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.start();
        assertEquals(1, shown());

        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // LifecycleRegistry ignores ON_START while already started, hence ON_STOP first; the
        // dismissal is still queued, so onStart only calls fetchAd, which returns because the ad
        // is held.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals(1, shown());

        // Running the queued dismissal clears the ad and loads a new one, so the next start shows
        // it.
        shadowOf(getMainLooper()).idle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals(2, shown());
    }
}
