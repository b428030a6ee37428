package feature;

import android.os.Build;

/**
 * Tells which optional features this device can offer.
 */
public class FeatureUtils {

    /**
     * Choosing the equalizer type (5 or 10 bands). The 10-band equalizer needs the
     * DynamicsProcessing effect of Android 9.
     */
    public static final int FEATURE_EQUALIZER_TYPE = 1;

    public static boolean isAvailable(int featureId) {
        switch (featureId) {
            case FEATURE_EQUALIZER_TYPE:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
            default:
                return false;
        }
    }
}
