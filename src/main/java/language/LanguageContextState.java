/*
 * Records, for each Context, whether English was in effect when its configuration was last reset,
 * plus one separate global flag. Entries are keyed by the context's hash code in a
 * SparseBooleanArray, and a context with no entry counts as not using English.
 */
package language;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;

import util.AppLog;

public class LanguageContextState {
    /**
     * Keys are hash codes, not the contexts, so no Context object is held here.
     */
    private final SparseBooleanArray stateByContext = new SparseBooleanArray();
    private boolean globalUseEnglish;

    public boolean isUseEnglish(Context context) {
        // Null contexts and contexts with no stored entry both read as false.
        return context != null && this.stateByContext.get(context.hashCode(), false);
    }

    public boolean getGlobalUseEnglish() {
        return this.globalUseEnglish;
    }

    public void clear(Context context) {
        if (context != null) {
            // Removing the entry on destroy keeps the array from growing with every activity
            // created.
            this.stateByContext.delete(context.hashCode());
        }
    }

    public void setGlobalUseEnglish(boolean globalUseEnglish) {
        this.globalUseEnglish = globalUseEnglish;
    }

    public void setUseEnglish(Context context, boolean useEnglish) {
        if (context != null) {
            if (AppLog.DEBUG) {
                Log.i("ContextState", "setUseEnglishState:" + context.getClass().getName() + " useEnglish:" + useEnglish);
            }
            // A repeated call for the same context overwrites its earlier value.
            this.stateByContext.put(context.hashCode(), useEnglish);
        }
    }
}
