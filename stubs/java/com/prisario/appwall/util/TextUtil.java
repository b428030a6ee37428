// Stands in for the text helper of the maker's app-wall library (com.prisario.appwall), which
// cannot be had: gift details arrive as simple HTML, which this turns into styled text.
package com.prisario.appwall.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;

/**
 * Formats the texts of a gift.
 */
public class TextUtil {

    /**
     * The details with their HTML markup applied; null gives an empty text.
     */
    public static CharSequence formatDetails(Context context, String details) {
        if (details == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(details);
    }
}
