package helper;

import android.content.Context;

import java.util.List;

import dialog.DialogUtil;
import music.mp3.audioplayer.R;

/**
 * Dialog builders filled with the app's usual buttons, for callers to complete.
 */
public class DialogFactory {

    private DialogFactory() {
    }

    /**
     * An alert with OK and Cancel buttons; the caller sets the texts and listeners it needs.
     */
    public static DialogUtil.DialogBuilder createBuilder(Context context) {
        DialogUtil.DialogBuilder builder = new DialogUtil.DialogBuilder();
        builder.positiveText = context.getString(R.string.ok);
        builder.negativeText = context.getString(R.string.cancel);
        return builder;
    }

    /**
     * A single-choice list with the title and items (either may be null and set later), nothing
     * checked.
     */
    public static DialogUtil.ListDialog createListDialog(Context context, CharSequence title, List<String> items) {
        DialogUtil.ListDialog dialog = new DialogUtil.ListDialog();
        dialog.title = title;
        dialog.items = items;
        dialog.checkedIndex = -1;
        return dialog;
    }
}
