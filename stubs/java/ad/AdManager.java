// Stands in for the app's ad service (interstitials and native list ads from an ad network), which
// is not rebuilt. This stand-in reaches no ad network: it never has an ad, so it shows nothing and
// the lists get no ad rows.
package ad;

import android.app.Activity;

/**
 * The ad service: interstitials between screens and native ads inside lists.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Would show a loaded interstitial over the activity (firstLaunch: the ad of the app's first
     * start). Without an ad network there is none, so nothing is shown.
     */
    public void show(Activity activity, boolean firstLaunch) {
    }

    /**
     * Whether a native ad is ready to fill a list row. Without an ad network there never is one.
     */
    public boolean isNativeAdLoaded() {
        return false;
    }
}
