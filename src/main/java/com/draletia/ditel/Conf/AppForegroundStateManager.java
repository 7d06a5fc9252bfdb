package com.draletia.ditel.Conf;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks which of the app's activities are visible. Activities report themselves visible (onStart)
 * and not visible (onStop); the app is in the foreground while at least one is visible.
 * FcmMessageHandler reads this on its worker thread, so every method is synchronized.
 */
public class AppForegroundStateManager {

    private static AppForegroundStateManager instance;

    /**
     * A set, so an activity reported twice still counts once and one onStop removes it.
     */
    private final Set<Activity> visibleActivities = new HashSet<>();

    public static synchronized AppForegroundStateManager getInstance() {
        if (instance == null)
            instance = new AppForegroundStateManager();
        return instance;
    }

    public synchronized void onActivityVisible(Activity activity) {
        visibleActivities.add(activity);
    }

    public synchronized void onActivityNotVisible(Activity activity) {
        visibleActivities.remove(activity);
    }

    public synchronized boolean isAppInForeground() {
        return !visibleActivities.isEmpty();
    }
}
