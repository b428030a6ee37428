package helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import ad.AdManager;
import app.theme.ThemeViewApplier;
import theme.Theme;

/**
 * Mixes one native-ad row into a list of sets, when enabled and the ad service has an ad. The row
 * sits at the top, or after the first AD_OFFSET sets; with fewer sets there it is left out, and an
 * empty list has no ad row.
 */
public class AdWrapper {
    /**
     * Sets above the ad row when it is not at the top.
     */
    private static final int AD_OFFSET = 3;

    private Activity activity;
    private final int adPosition;
    private boolean adShown;

    /**
     * adOnTop puts the ad row first instead of after the first sets.
     */
    public AdWrapper(Activity activity, boolean adOnTop) {
        this.activity = activity;
        this.adPosition = adOnTop ? 0 : AD_OFFSET;
    }

    /**
     * Decided once, before the list is shown, so the row count stays stable while it is shown.
     */
    public void setEnabled(boolean enabled) {
        adShown = enabled && AdManager.getInstance().isNativeAdLoaded();
    }

    /**
     * Drops the activity; the row layout stays as it is for a list still on screen.
     */
    public void release() {
        activity = null;
    }

    public boolean isAdPosition(int position) {
        return adShown && position == adPosition;
    }

    /**
     * The index into the data of a data row.
     */
    public int getDataIndex(int adapterPosition) {
        return adShown && adapterPosition > adPosition ? adapterPosition - 1 : adapterPosition;
    }

    /**
     * The data rows plus the ad row when there are rows enough to place it.
     */
    public int getAdjustedCount(int dataCount) {
        return adShown && dataCount > 0 && dataCount >= adPosition ? dataCount + 1 : dataCount;
    }

    /**
     * The ad row's view; the ad is drawn into it by the ad service.
     */
    public View createAdView(int layoutRes) {
        return LayoutInflater.from(activity).inflate(layoutRes, new FrameLayout(activity), false);
    }

    /**
     * Holds the ad row.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Gives the ad's texts the list's secondary text colour.
         */
        public void bind(Theme theme) {
            ThemeViewApplier.applyTextColorRecursive(itemView, theme.getItemTextExtraColor());
        }
    }
}
