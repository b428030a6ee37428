package util;

import android.content.Context;
import android.content.SharedPreferences;

import utils.AppContext;

/**
 * Remembers whether the user has accepted the privacy policy.
 */
public class PolicyManager {
    private static volatile PolicyManager instance;
    private final Context application;
    private final SharedPreferences preferences;

    private PolicyManager(Context context) {
        application = context;
        preferences = context.getSharedPreferences("policy", Context.MODE_PRIVATE);
    }

    /**
     * The instance of the current application. A new application object (as each Robolectric
     * test creates) gets a new instance.
     */
    public static PolicyManager getInstance() {
        Context application = AppContext.getInstance().getApplication();
        PolicyManager current = instance;
        if (current == null || current.application != application) {
            synchronized (PolicyManager.class) {
                current = instance;
                if (current == null || current.application != application) {
                    current = new PolicyManager(application);
                    instance = current;
                }
            }
        }
        return current;
    }

    public boolean isAccepted() {
        return preferences.getBoolean("accepted", false);
    }

    public void setAccepted(boolean accepted) {
        preferences.edit().putBoolean("accepted", accepted).apply();
    }
}
