/*
 * Builds the launcher's app list from the package manager's launcher activities and keeps two
 * groups of listeners fed. All-apps listeners get a list on registration and again after each
 * package add, remove or change broadcast. Recent-apps listeners get the most recently resumed
 * apps only when postUpdateRecent is called. Each list is queried fresh from the package manager,
 * nothing is cached between calls, and broadcast and posted updates run on the main thread.
 */
package com.valdetra.launcher;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.valdetra.launcher.apps.AppMetaData;
import com.valdetra.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** The launchable apps, all of them and the recently used ones, for the screens that list them. */
public class LauncherModel {
    public interface OnAppsChangedListener {
        /** Each call gets its own mutable list. */
        void onChanged(List<AppMetaData> apps);
    }

    /** As many recent apps as StyleRecentAppList's grid row holds. */
    private static final int RECENT_COUNT = 5;

    private final Context context;
    /**
     * Bound to the main looper, so posted recent updates run on the main thread whichever thread
     * calls postUpdateRecent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Plain lists; each delivery loops over a copy, so a listener may unregister itself inside
     * onChanged without breaking the loop.
     */
    private final List<OnAppsChangedListener> allAppsListeners = new ArrayList<>();
    private final List<OnAppsChangedListener> recentListeners = new ArrayList<>();

    public LauncherModel(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // One query serves every listener, and each gets its own copy so one listener's
                // edits can't reach another.
                List<AppMetaData> apps = getAllApps();
                for (OnAppsChangedListener l : new ArrayList<>(allAppsListeners)) l.onChanged(new ArrayList<>(apps));
            }
        }, filter);
    }

    /** The launchable activities that the package manager reports. */
    public List<AppMetaData> getAllApps() {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppMetaData> apps = new ArrayList<>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            ActivityInfo ai = ri.activityInfo;
            ComponentName cn = new ComponentName(ai.packageName, ai.name);
            AppMetaData app = new AppMetaData(String.valueOf(ri.loadLabel(pm)), cn, ri.loadIcon(pm));
            // Marks apps that come with the system image, read from the owning application's
            // flags.
            app.isSystemApp = (ai.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // A copy of the MAIN/LAUNCHER intent pinned to this activity; each app's lambdas
            // capture their own copy.
            Intent launch = new Intent(main).setComponent(cn);
            // startActivitySafely adds FLAG_ACTIVITY_NEW_TASK and returns false, with a log line,
            // when no activity matches, so a stale entry doesn't throw.
            app.mLaunchCallback = view -> ActivityUtils.startActivitySafely(view.getContext(), launch);
            app.mPipLaunchCallback = window -> window.launchTask(launch);
            apps.add(app);
        }
        return apps;
    }

    public void registerOnAppsChangedListenerForAllApps(OnAppsChangedListener listener) {
        allAppsListeners.add(listener);
        // Delivers the current list at once, on the caller's thread, so the listener needn't wait
        // for a broadcast.
        listener.onChanged(getAllApps());
    }

    public void unregisterOnAppsChangedListenerForAllApps(OnAppsChangedListener listener) {
        allAppsListeners.remove(listener);
    }

    public void registerOnAppsChangedListenerForRecentApps(OnAppsChangedListener listener) {
        // Unlike the all-apps registration nothing is delivered here; the listener waits for the
        // next postUpdateRecent.
        recentListeners.add(listener);
    }

    public void unregisterOnAppsChangedListenerForRecentApps(OnAppsChangedListener listener) {
        recentListeners.remove(listener);
    }

    /** Works out the recently used apps after the caller returns and hands them to the recent listeners. */
    public void postUpdateRecent() {
        handler.post(() -> {
            List<AppMetaData> recent = getRecentApps();
            for (OnAppsChangedListener l : new ArrayList<>(recentListeners)) l.onChanged(new ArrayList<>(recent));
        });
    }

    /** The launchable apps of the packages last brought to the foreground, newest first. */
    private List<AppMetaData> getRecentApps() {
        UsageStatsManager usm = context.getSystemService(UsageStatsManager.class);
        long now = System.currentTimeMillis();
        // Only the last week of usage events is read, so apps last resumed before that don't
        // appear.
        UsageEvents events = usm.queryEvents(now - DateUtils.WEEK_IN_MILLIS, now);
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                // Removing first moves a package seen again to the end, so the set ends up in
                // order of last resume: events a, b, a give b, a.
                packages.remove(event.getPackageName());
                packages.add(event.getPackageName());
            }
        }
        List<String> newestFirst = new ArrayList<>(packages);
        Collections.reverse(newestFirst);
        List<AppMetaData> all = getAllApps();
        List<AppMetaData> recent = new ArrayList<>();
        // Each package takes its first launchable activity; packages with none, such as services
        // or uninstalled apps, are skipped.
        for (String pkg : newestFirst) {
            for (AppMetaData app : all) {
                if (app.getComponentName().getPackageName().equals(pkg)) {
                    recent.add(app);
                    break;
                }
            }
            // Checked after every package, matched or not; at most one app is added per package,
            // so the count can't pass five.
            if (recent.size() == RECENT_COUNT) break;
        }
        return recent;
    }

    /** The launchable apps of those components, in their order. */
    public List<AppMetaData> getBestApps(Context context, List<ComponentName> components) {
        return checkLastApps(components, Collections.emptyList());
    }

    /** The launchable apps of those components, in their order, less the filter's packages. */
    public List<AppMetaData> checkLastApps(List<ComponentName> components, List<String> filter) {
        List<AppMetaData> all = getAllApps();
        List<AppMetaData> apps = new ArrayList<>();
        for (ComponentName cn : components) {
            // A filtered package drops every one of its components, whatever the class.
            if (filter.contains(cn.getPackageName())) continue;
            for (AppMetaData app : all) {
                // Exact component equality: components no longer installed drop out, and a
                // component listed twice is returned twice.
                if (app.getComponentName().equals(cn)) {
                    apps.add(app);
                    break;
                }
            }
        }
        return apps;
    }
}
