package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ad.AdManager;
import music.mp3.audioplayer.R;

/**
 * Runs navigation actions after the app's gate (the interstitial ad), and asks for ratings and
 * for quitting.
 */
public class GuardUtil {

    /**
     * With showGate the interstitial is offered first, if the ad service has one; then the action
     * runs.
     */
    public static void checkThen(Activity activity, boolean showGate, Runnable action) {
        if (showGate) {
            AdManager.getInstance().show(activity, false);
        }
        action.run();
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    /**
     * Asks whether to quit; onConfirm runs when the user agrees.
     */
    public static void showExitDialog(Activity activity, final Runnable onConfirm) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_drawer_quit)
                .setMessage(R.string.exit_dialog_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                })
                .show();
    }
}
