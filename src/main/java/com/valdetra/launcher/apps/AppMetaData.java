/*
 * Holds one launchable app's label, icon, system flag and the two launch actions that
 * LauncherModel fills in. Equality and hash use only the component and the display name, so two
 * entries for the same activity match even when their icons or callbacks are different objects.
 */
package com.valdetra.launcher.apps;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Objects;
import java.util.function.Consumer;

import syu.base.PipWindow;

/** One launchable app. Two are equal when their component and display name are. */
public class AppMetaData {
    public String mDisplayName;
    public Drawable mIcon;
    /** Starts the app. */
    public Consumer<View> mLaunchCallback;
    /** Launches the app into the window. */
    public Consumer<PipWindow> mPipLaunchCallback;
    public boolean isSystemApp;
    private final ComponentName componentName;

    public AppMetaData(String displayName, ComponentName componentName, Drawable icon) {
        this.mDisplayName = displayName;
        this.componentName = componentName;
        this.mIcon = icon;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppMetaData)) return false;
        AppMetaData other = (AppMetaData) o;
        return componentName.equals(other.componentName) && Objects.equals(mDisplayName, other.mDisplayName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals compares, so equal entries share a hash.
        return Objects.hash(componentName, mDisplayName);
    }
}
