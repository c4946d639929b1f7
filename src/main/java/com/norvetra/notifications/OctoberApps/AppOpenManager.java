/*
 * Shows a loaded app-open ad each time the whole process returns to the foreground, and loads a
 * new ad otherwise. onStart, driven by the process ON_START event, shows the ad held in appOpenAd
 * over the last started activity; dismissal clears that field and loads the next ad.
 */
package com.norvetra.notifications.OctoberApps;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    // The ad SDK's test unit.
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";

    private final Application application;
    private AppOpenAd appOpenAd;
    /**
     * True from the ad's shown report until its dismissal; while true, onStart never shows.
     */
    private boolean isShowingAd;
    /**
     * Latest started activity, the host passed to show; cleared when that activity is destroyed.
     */
    private Activity currentActivity;

    /**
     * ProcessLifecycleOwner sends one ON_START for the app as a whole, not one per activity.
     */
    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // Reached through AppOpenManager_LifecycleAdapter.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // While an ad is showing, appOpenAd is still set, so fetchAd returns at once and nothing
        // loads.
        if (isShowingAd || appOpenAd == null) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing first is needed because fetchAd skips the load whenever appOpenAd is
                // set.
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
        });
        appOpenAd.show(currentActivity);
    }

    private void fetchAd() {
        if (appOpenAd != null) {
            return;
        }
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Until this runs, appOpenAd stays null, so each foreground start in the
                        // meantime only requests another load.
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
