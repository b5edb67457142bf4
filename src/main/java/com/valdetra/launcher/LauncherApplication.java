/*
 * Application object that publishes itself through a static field and builds the skin core, the
 * launcher model and the trip manager once per process; getMe() returns null until onCreate has
 * run.
 */
package com.valdetra.launcher;

import com.valdetra.manger.TripManager;

import qin.skin.SkinCore;
import syu.base.BaseApp;

public class LauncherApplication extends BaseApp {
    public static LauncherApplication me;

    public LauncherModel mLauncherModel;
    public TripManager mTripManager;

    public static LauncherApplication getMe() {
        return me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
        SkinCore.init(this);
        mLauncherModel = new LauncherModel(this);
        mTripManager = new TripManager(this);
    }
}
