/*
 * Offers two lyric-feedback choices. Either choice closes the dialog and shows a success toast,
 * and the shown code takes no other action. bindTaggedView gives "dialogItem" text views the theme
 * text colour and a faint rounded background that uses the theme's pressed colour.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDataDialog;

import theme.Theme;

import music.mp3.audioplayer.R;

import util.ToastUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtil;

public class LyricFeedbackDialog extends BaseDataDialog implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                // Converts a 2 dp corner radius to pixels. The fill is translucent black on light
                // themes and translucent white on dark themes.
                int cornerRadius = DensityUtil.dpToPx(view.getContext(), 2);
                ViewUtil.setBackground(view, DrawableUtil.createRoundRect(
                        theme.isLightTheme() ? 0x0d000000 : 0x0dffffff, theme.getPressedColor(), cornerRadius));
            }
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Both feedback items share this handler, which never checks which view was clicked.
        dismiss();
        ToastUtil.show(v.getContext(), R.string.lyric_feedback_succeed);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }
}
