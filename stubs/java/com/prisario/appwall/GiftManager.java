// Stands in for the manager of the maker's app-wall library (com.prisario.appwall), which cannot be
// had. The real one loads the promoted apps from the maker's server; this one has no server, so its
// store stays empty and the gift wall has nothing to show.
package com.prisario.appwall;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisario.appwall.data.GiftStore;

import java.util.ArrayList;
import java.util.List;

import appwall.GiftInstallFilter;
import music.mp3.audioplayer.R;
import util.ToastUtil;
import utils.AppContext;

/**
 * Opens the gift wall and single gifts.
 */
public class GiftManager {
    private static final GiftManager INSTANCE = new GiftManager();
    private final GiftStore giftStore = new GiftStore();

    private GiftManager() {
    }

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    public GiftStore getGiftStore() {
        return giftStore;
    }

    /**
     * Starts the gift's app when it is installed, otherwise opens its store page.
     */
    public void openGift(GiftEntity gift) {
        Application context = AppContext.getInstance().getApplication();
        if (gift == null || context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(gift.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + gift.getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + gift.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Shows the first gift that is not installed yet, with the others as suggestions. With none
     * to show a toast says so.
     */
    public void openGiftWall(Context context) {
        List<GiftEntity> gifts = giftStore.getGiftList();
        new GiftInstallFilter().filter(gifts);
        GiftEntity first = null;
        ArrayList<GiftEntity> others = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            if (gift.isInstalled()) {
                continue;
            }
            if (first == null) {
                first = gift;
            } else {
                others.add(gift);
            }
        }
        if (first == null) {
            ToastUtil.show(context, R.string.gift_wall_empty);
            return;
        }
        GiftDisplayActivity.start(context, first, others, null);
    }
}
