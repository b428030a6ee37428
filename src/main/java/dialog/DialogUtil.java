/*
 * Builds AlertDialogs from plain field holders and shows them on the given activity, passing each
 * through track before it is shown. track wraps the dismiss listener so that, however a dialog
 * closes, it is first dropped from ActivityRefresher and then the caller's own listener runs; it
 * also registers the dialog with its activity. The list dialog passes taps to an AdapterView-style
 * listener instead of closing, and the loading dialog cannot be cancelled by the user.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Plain alert, list and loading dialogs. Each one is tracked by ActivityRefresher, which closes
 * it on request or when its activity goes away.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * The texts, buttons and optional content view of an alert dialog. inputType, when not 0, is
     * the soft-input mode of the dialog window (e.g. to show the keyboard for a text field).
     */
    public static class DialogBuilder {
        /**
         * A null title or message leaves that part out of the dialog.
         */
        public String title;
        public String message;
        /**
         * A button is added only when its text is non-null; with a null listener, that button just
         * closes the dialog.
         */
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public View customView;
        public int inputType;
        /**
         * Runs after ActivityRefresher has dropped the dialog, on every kind of close.
         */
        public DialogInterface.OnDismissListener onDismissListener;
    }

    /**
     * A single-choice list. The item listener is called on a tap; the dialog stays open until
     * ActivityRefresher.refresh() closes it.
     */
    public static class ListDialog {
        public CharSequence title;
        public List<String> items;
        /**
         * -1 means no item is checked at first.
         */
        public int checkedIndex = -1;
        /**
         * When null, a tap only moves the check mark.
         */
        public AdapterView.OnItemClickListener itemClickListener;
    }

    public static void show(Activity activity, DialogBuilder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(builder.title);
        alert.setMessage(builder.message);
        if (builder.customView != null) {
            alert.setView(builder.customView);
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, builder.positiveListener);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, builder.negativeListener);
        }
        AlertDialog dialog = alert.create();
        // getWindow may be null, so the soft-input mode is set only when a window exists.
        if (builder.inputType != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(builder.inputType);
        }
        // Tracking comes before show, so the dismiss hook and the registry entry exist while the
        // dialog is visible.
        track(activity, dialog, builder.onDismissListener);
        dialog.show();
    }

    public static void show(Activity activity, final ListDialog listDialog) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(listDialog.title);
        // A null list gives an empty dialog instead of failing.
        final String[] items = listDialog.items == null ? new String[0] : listDialog.items.toArray(new String[0]);
        // The dialog does not exist yet when the listener is made, so the holder is filled after
        // create and read on each tap.
        final AlertDialog[] holder = new AlertDialog[1];
        alert.setSingleChoiceItems(items, listDialog.checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listDialog.itemClickListener != null) {
                    ListView listView = holder[0].getListView();
                    // Child indexes count from the first visible row: with row 2 at the top, a tap
                    // on item 5 is child 3.
                    View itemView = listView.getChildAt(which - listView.getFirstVisiblePosition());
                    // The position is passed as the id too, since the plain String items have no
                    // ids of their own.
                    listDialog.itemClickListener.onItemClick(listView, itemView, which, which);
                }
            }
        });
        AlertDialog dialog = alert.create();
        holder[0] = dialog;
        track(activity, dialog, null);
        dialog.show();
    }

    /**
     * A spinner with the message that the user cannot close. It closes with its activity or
     * through ActivityRefresher.
     */
    public static void showLoadingDialog(Activity activity, String message) {
        // 24 dp in pixels, e.g. 72 at density 3.
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(activity);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(activity);
        textView.setText(message);
        textView.setPadding(padding, 0, 0, 0);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        layout.addView(textView, textParams);
        // setCancelable(false) blocks the back key and setCanceledOnTouchOutside(false) blocks
        // taps outside, so only code can close it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        track(activity, dialog, null);
        dialog.show();
    }

    private static void track(Activity activity, final Dialog dialog, final DialogInterface.OnDismissListener listener) {
        // Replaces any dismiss listener already on the dialog; the caller's own listener runs
        // through this wrapper.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ActivityRefresher.forget(dialog);
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }
        });
        ActivityRefresher.register(activity, dialog);
    }
}
