package com.prisario.music;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import helper.SettingsManager;
import language.LanguageHelper;
import provider.WidgetUpdater;
import utils.AppContext;

/**
 * The application: makes itself reachable through AppContext for code without a Context, and
 * shows the app in the device language or, when the "use_english" setting is on, in English.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        LanguageHelper.setStateHolder(() -> SettingsManager.getInstance().getBoolean("use_english", false));
        LanguageHelper.resetApplicationIfLanguageChanged(this);
        registerActivityLifecycleCallbacks(new LanguageCallbacks());
        WidgetUpdater.start(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper.onApplicationConfigurationChanged(this, newConfig);
    }

    /**
     * Brings each activity to the chosen language when it is made and when it comes back.
     */
    private static class LanguageCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LanguageHelper.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LanguageHelper.onActivityResumed(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LanguageHelper.onActivityDestroyed(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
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
    }
}
