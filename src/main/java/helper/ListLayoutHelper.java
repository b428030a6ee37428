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
 * Maps the rows of a song list: header rows first, then the songs, with one native-ad banner row
 * among them when the banner is enabled and the ad service has an ad. The banner sits right after
 * the headers, or after the first BANNER_OFFSET songs; with fewer songs there it is left out, and
 * an empty list has no banner.
 */
public class ListLayoutHelper {
    /**
     * Songs above the banner when it is not at the top.
     */
    private static final int BANNER_OFFSET = 3;

    private Activity activity;
    private final int bannerOffset;
    private boolean bannerShown;
    private int headerCount;

    /**
     * bannerOnTop puts the banner right after the headers instead of after the first songs.
     */
    public ListLayoutHelper(Activity activity, boolean bannerOnTop) {
        this.activity = activity;
        this.bannerOffset = bannerOnTop ? 0 : BANNER_OFFSET;
    }

    /**
     * Decided once, before the list is shown, so the row count stays stable while it is shown.
     */
    public void setBannerEnabled(boolean enabled) {
        bannerShown = enabled && AdManager.getInstance().isNativeAdLoaded();
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Drops the activity; the row layout stays as it is for a list still on screen.
     */
    public void release() {
        activity = null;
    }

    private int getBannerPosition() {
        return headerCount + bannerOffset;
    }

    /**
     * The row of a song; -1 (a song not found) stays -1.
     */
    public int toListPosition(int dataIndex) {
        if (dataIndex < 0) {
            return -1;
        }
        int position = headerCount + dataIndex;
        if (bannerShown && dataIndex >= bannerOffset) {
            position++;
        }
        return position;
    }

    /**
     * The song index of a song row.
     */
    public int toDataPosition(int listPosition) {
        int index = listPosition - headerCount;
        if (bannerShown && listPosition > getBannerPosition()) {
            index--;
        }
        return index;
    }

    /**
     * The headers and songs, plus the banner when there are songs enough to place it.
     */
    public int getTotalCount(int dataCount) {
        int count = headerCount + dataCount;
        if (bannerShown && dataCount > 0 && dataCount >= bannerOffset) {
            count++;
        }
        return count;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerCount;
    }

    public boolean isBanner(int position) {
        return bannerShown && position == getBannerPosition();
    }

    /**
     * The banner row's view; the ad is drawn into it by the ad service.
     */
    public View createBannerView(int layoutRes) {
        return LayoutInflater.from(activity).inflate(layoutRes, new FrameLayout(activity), false);
    }

    /**
     * Holds the banner row.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {

        public BannerHolder(View itemView) {
            super(itemView);
        }

        /**
         * Gives the banner's texts the list's secondary text colour.
         */
        public void bind(Theme theme) {
            ThemeViewApplier.applyTextColorRecursive(itemView, theme.getItemTextExtraColor());
        }
    }
}
