/*
 * Starts the app. onCreate records the instance for static lookup, builds the Dagger object graph
 * from ApplicationModule, registers lifecycle callbacks that remember the foreground activity, and
 * finally runs UpgradeHelper.upgradeViewer. The static getters give code outside injection the
 * application, its context and the resumed activity. They are valid only after onCreate has run.
 */
package com.melleza.bpscatalog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.melleza.bpscatalog.persistence.UpgradeHelper;
import com.melleza.bpscatalog.utils.Version;

import dagger.ObjectGraph;

/**
 * Builds the object graph and runs the viewer upgrade at start. Keeps track of the resumed
 * activity.
 */
public class MainApplication extends Application {
    public static final Version VIEWER_VERSION = new Version(31, 4, 0);

    private static MainApplication _application;
    /**
     * The resumed activity, or null between a pause and the next resume.
     */
    private static Activity _currentActivity;

    private ObjectGraph _applicationGraph;

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static getters work for anything created from here on, including the
        // graph's objects.
        _application = this;
        _applicationGraph = ObjectGraph.create(new ApplicationModule(this));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                _currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The comparison keeps the newer activity when an older activity's pause arrives
                // after the newer one has resumed.
                if (_currentActivity == activity)
                    _currentActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });

        // Runs last, once the graph and the callbacks exist; it is the first object this method
        // takes from the graph.
        _applicationGraph.get(UpgradeHelper.class).upgradeViewer();
    }
}
