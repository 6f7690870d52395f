/*
 * Tracks live activities in lists so the app can close groups of them or find a particular one.
 * Activities registered through addActivity go into the main list, and those registered through
 * addWebActivity go into a separate web list. Each activity's lifecycle code must add and remove
 * it; removeActivity drops it from both lists. Lookups return null when the main list is empty.
 */
package com.raltanor.spotled.manager;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.raltanor.spotled.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManager {

    /**
     * Created on the first getInstance call and shared by the whole process from then on.
     */
    private static ActivityManager INSTANCE;
    private final List<AppCompatActivity> activityList = new ArrayList<>();
    private final List<AppCompatActivity> webActivityList = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ActivityManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ActivityManager();
                }
            }
        }
        return INSTANCE;
    }

    public void addActivity(AppCompatActivity activity) {
        activityList.add(activity);
    }

    public void addWebActivity(AppCompatActivity activity) {
        webActivityList.add(activity);
    }

    public void removeActivity(AppCompatActivity activity) {
        activityList.remove(activity);
        removeWebActivity(activity);
    }

    public void removeWebActivity(AppCompatActivity activity) {
        webActivityList.remove(activity);
    }

    public void finishActivity(Class clazz) {
        finishActivity(clazz.getName(), false);
    }

    public void finishOtherActivity(Class clazz) {
        finishActivity(clazz.getName(), true);
    }

    /**
     * With retain false, activities whose class name equals the given name are finished; with
     * retain true, every other one is. For example, with retain true and a matching activity,
     * equals returns true, true == true holds, and that activity is skipped. Removal goes through
     * the iterator so the list can shrink during the walk.
     */
    private void finishActivity(String otherClassName, boolean retain) {
        Iterator<AppCompatActivity> it = activityList.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            String className = activity.getClass().getName();
            if (className.equals(otherClassName) == retain) {
                continue;
            }
            it.remove();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAll() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Only the main list is cleared here; entries in the web list stay until they are removed
        // or finishWebActivity runs.
        activityList.clear();
    }

    public void finishWebActivity() {
        for (Activity activity : webActivityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        webActivityList.clear();
    }

    public MainActivity getMainActivity() {
        if (activityList.size() == 0) return null;
        for (AppCompatActivity activity : activityList) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

    public AppCompatActivity getActivity() {
        if (activityList.size() == 0) {
            return null;
        }
        // Returns the earliest-added entry, while getLastActivity returns the most recent one.
        return activityList.get(0);
    }

    public AppCompatActivity getLastActivity() {
        if (activityList.size() == 0) {
            return null;
        }
        return activityList.get(activityList.size() - 1);
    }

    public void onLocaleChanged() {
        for (Activity activity : activityList) {
            // recreate rebuilds each activity so it reloads its resources for the new locale.
            activity.recreate();
        }
    }

}
