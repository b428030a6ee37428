/*
 * Keeps the Resources of the application and its activities on either English or the device's
 * default locale, depending on what a registered UseEnglishProvider reports. Lifecycle hooks call
 * resetConfiguration, which rewrites the locale only when the configuration's language differs
 * from the target and always records the current choice per context in LanguageContextState. On
 * each resume after the first, an activity whose language or recorded choice no longer matches is
 * recreated. Until setStateHolder is called, English counts as off and the default locale is used.
 */
package language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.Locale;

import util.AppLog;
import util.MusicUtils;

public class LanguageHelper {
    /**
     * Only the first resume in the process skips the recreate check; it is cleared there and never
     * set again.
     */
    private static boolean firstResume = true;
    private final static LanguageContextState contextState = new LanguageContextState();
    /**
     * Starts as the locale at class load and is replaced when an application configuration change
     * reports a different locale.
     */
    private static Locale defaultLocale = Locale.getDefault();
    private static final Locale englishLocale = Locale.ENGLISH;
    /**
     * Read on every isUseEnglish call rather than cached, so a change in the provider takes effect
     * at the next check.
     */
    private static UseEnglishProvider stateHolder;

    /**
     * @return Context 根据是否启用英语，创建一个新的Context
     */
    public static Context wrapContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Languages already in agreement return the original context unchanged.
        if (needsLocaleUpdate(configuration)) {
            Locale locale = isUseEnglish() ? englishLocale : defaultLocale;
            Configuration localeConfiguration = configuration == null ? new Configuration() : new Configuration(configuration);
            // From API 17 a copy of the configuration is changed and a new context built from it;
            // older versions instead update the context's own Resources in place and return the
            // same context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                localeConfiguration.setLocale(locale);
                localeConfiguration.setLayoutDirection(locale);
                return context.createConfigurationContext(localeConfiguration);
            }

            localeConfiguration.locale = locale;
            Resources resource = context.getResources();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            resource.updateConfiguration(localeConfiguration, displayMetrics);
            return context;
        }
        return context;
    }

    /**
     *
     * @return Locale 获取当前Locale，如果没有启用英语就是手机当前语言对应的Locale，否则就是英语。
     */
    public static Locale getCurrentLocale() {
        return isUseEnglish() ? englishLocale : defaultLocale;
    }

    /**
     * Compares only the language, not the country: with default en_GB and a configuration in en_US
     * no update is needed, while English on and a configuration in fr needs one.
     */
    public static boolean needsLocaleUpdate(Configuration configuration) {
        boolean useEnglish = isUseEnglish();
        if (configuration == null) {
            // A null configuration is never updated.
            return false;
        }
        Locale configurationLocale = configuration.locale;
        if (configurationLocale == null) {
            // A configuration with no locale needs updating only when English is on.
            return useEnglish;
        }

        Locale target = useEnglish ? englishLocale : defaultLocale;
        String targetLanguage = target.getLanguage();
        return !MusicUtils.isEqual(targetLanguage, configurationLocale.getLanguage());
    }

    public static boolean isUseEnglish() {
        if (stateHolder != null) {
            return stateHolder.isUseEnglish();
        }
        return false;
    }

    /**
     * 设置activity的语言配置
     */
    public static Configuration updateActivityConfiguration(Activity activity, Configuration configuration) {
        if (needsLocaleUpdate(configuration)) {
            // On API 22 and below the configuration is copied first, so the caller's object is not
            // mutated; on newer versions the passed object itself is changed and returned.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                configuration = new Configuration(configuration);
            }
            applyLocale(activity.getResources(), configuration);
        }
        return configuration;
    }

    public static void onActivityCreated(Activity activity, Bundle bundle) {
        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        // Brings the activity's resources in line and records its English state before the layout
        // direction is set.
        resetConfiguration(activity);
        // Once the global flag has been set, every newly created activity gets its decor layout
        // direction taken from the current locale.
        if (contextState.getGlobalUseEnglish()) {
            // reset layout direction
            int direction = TextUtils.getLayoutDirectionFromLocale(getCurrentLocale());
            if (AppLog.DEBUG) {
                Log.i("LanguageHelper", "onActivityCreated setLayoutDirection:" + direction);
            }
            activity.getWindow().getDecorView().setLayoutDirection(direction);
        }
        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated2:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        // Also re-checks the application's own resources, which can lag behind those of an
        // activity.
        resetApplicationIfLanguageChanged(activity.getApplication());
    }

    public static void onActivityDestroyed(Activity activity) {
        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "onActivityDestroyed:" + activity.getClass().getName());
        }
        contextState.clear(activity);
    }

    public static void onActivityResumed(Activity activity) {
        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "onActivityResumed:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        // The first resume only applies the locale; every later resume first checks whether the
        // activity must be recreated.
        if (firstResume) {
            firstResume = false;
        } else if (resetActivityIfLanguageChanged(activity)) {
            // A recreated activity returns here, skipping resetConfiguration on the instance being
            // replaced.
            return;
        }
        resetConfiguration(activity);
    }

    public static void onApplicationConfigurationChanged(Application application, Configuration configuration) {
        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "onApplicationConfigurationChanged:" + application.getClass().getSimpleName());
        }
        if (configuration == null) {
            if (AppLog.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged: null");
            }
            return;
        }

        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "onConfigurationChanged sDefaultLocale:" + defaultLocale.getLanguage() + "/" + defaultLocale.getCountry());
            Log.i("LanguageHelper", "onConfigurationChanged newConfig:" + configuration.locale.getLanguage() + "/" + configuration.locale.getCountry());
        }
        // A different locale from the system becomes the new default, so non-English mode follows
        // the device language.
        if (configuration.locale != null && !MusicUtils.isEqual(defaultLocale, configuration.locale)) {
            if (AppLog.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged reset:");
            }
            defaultLocale = configuration.locale;
        }
        // The application's resources are re-checked against the updated default, or against
        // English when that is on.
        resetConfiguration(application);
    }

    /**
     * 根据语言设置是否重启activity。
     * @return 是否重启成功。
     */
    public static boolean resetActivityIfLanguageChanged(Activity activity) {
        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "resetActivityIfLanguageChanged:" + activity.getClass().getSimpleName());
        }
        boolean needsUpdate = needsLocaleUpdate(activity.getResources().getConfiguration());
        // Recreation happens when the resources' language is wrong or when the choice recorded for
        // this activity differs from the current one, for example after English was switched on
        // while it was paused.
        if (!(needsUpdate || contextState.isUseEnglish(activity) != isUseEnglish())) {
            return false;
        }
        // The global flag is set only while it is false, to whether the default locale is
        // right-to-left; once true it is never set back to false.
        if (!contextState.getGlobalUseEnglish()) {
            contextState.setGlobalUseEnglish(TextUtils.getLayoutDirectionFromLocale(defaultLocale) == View.LAYOUT_DIRECTION_RTL);
        }
        //activity重启。
        activity.recreate();
        return true;
    }

    public static void resetApplicationIfLanguageChanged(Application application) {
        if (AppLog.DEBUG) {
            Log.i("LanguageHelper", "resetApplicationIfLanguageChanged:" + application.getClass().getSimpleName());
        }
        resetConfiguration(application);
    }


    /**
     * 刷新Resources（Activity、Application）中的Configuration。
     * @param resources 资源对象
     * @param configuration 配置
     */
    public static void applyLocale(Resources resources, Configuration configuration) {
        // Takes the locale from the current setting rather than the passed configuration.
        Locale locale = isUseEnglish() ? englishLocale : defaultLocale;
        // A null configuration means the Resources' own configuration object is modified and
        // written back.
        if (configuration == null) {
            configuration = resources.getConfiguration();
        }
        // Layout direction is set together with the locale only from API 17; older versions set
        // the locale field only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * @param context 重置context状态。
     */
    public static void resetConfiguration(Context context) {
        // The locale is rewritten only when the language differs, but the choice is recorded
        // either way so later resume checks compare against it.
        if (needsLocaleUpdate(context.getResources().getConfiguration())) {
            if (AppLog.DEBUG) {
                Log.i("LanguageHelper", "resetConfiguration:" + context.getClass().getSimpleName());
            }
            applyLocale(context.getResources(), null);
        }
        contextState.setUseEnglish(context, isUseEnglish());
    }

    public static void setStateHolder(UseEnglishProvider stateHolder) {
        LanguageHelper.stateHolder = stateHolder;
    }

    /**
     * Supplies the current English choice.
     */
    public interface UseEnglishProvider {
        boolean isUseEnglish();
    }
}
