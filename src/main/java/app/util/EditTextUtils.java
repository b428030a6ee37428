package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/**
 * Text fields: reading the text, limiting its length and colouring the field.
 */
public class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * The field's text, never null; trimmed when trim is true.
     */
    public static String getText(EditText editText, boolean trim) {
        String text = editText.getText() == null ? "" : editText.getText().toString();
        return trim ? text.trim() : text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Text in textColor, the hint a faded textColor, and the underline in the accent colour.
     */
    public static void applyColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        editText.setHintTextColor(Color.argb(Color.alpha(textColor) / 2, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
    }
}
