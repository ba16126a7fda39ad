/*
 * Holds one lazily created, shared list of activities. Screens join with addActivity and may leave
 * with removeActivity. exitApplication finishes each one still listed and then empties the list.
 */
package com.calnedor.hang.rtprinter.main;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities so that leaving the app finishes them all.
 */
public class ExitApplication {

    private static ExitApplication instance;

    /**
     * Duplicates are kept, and removeActivity drops only the first match.
     */
    private final List<Activity> activityList = new LinkedList<Activity>();

    /**
     * The method is synchronized so that two first callers cannot each create an instance.
     */
    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void exitApplication() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
