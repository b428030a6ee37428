/*
 * Tip dialog about simultaneous playback whose single OK button closes it. The message depends on
 * whether simultaneous play is enabled in settings, and the title image keeps a width-based ratio
 * that changes with orientation.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.music.view.SquareImageView;
import com.prisario.music.view.square.SquareUtil;

import theme.Theme;

import music.mp3.audioplayer.R;

import util.DensityUtil;
import util.DrawableUtil;
import helper.SettingsManager;
import util.ViewUtil;

public class DialogSimultaneousTip extends BaseDialog implements View.OnClickListener {
    private SquareImageView titleImage;

    public static DialogSimultaneousTip newInstance() {
        return new DialogSimultaneousTip();
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }


    @Override
    protected void applyImageRatio(boolean horizontal) {
        // The ratio follows the dialog's own orientation flag.
        if (titleImage != null) {
            // The ratio is 0.24 in landscape and 0.3 otherwise, applied in SquareUtil's width
            // mode.
            titleImage.setSquare(SquareUtil.create(SquareUtil.MODE_WIDTH, landscape ? 0.24f : 0.3f));
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            int cornerSize = DensityUtil.dpToPx(view.getContext(), 4);
            // A rounded 4 dp background filled with the theme color, with 0x1AFFFFFF passed as the
            // second color.
            ViewUtil.setBackground(view, DrawableUtil.createRoundRect(theme.getThemeColor(), 0x1AFFFFFF, cornerSize));
            return true;
        } else if ("dialogImage".equals(tag)) {
            view.setBackgroundColor(theme.getThemeColor());
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        titleImage = view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String msg;
        // When enabled, both messages are shown numbered 1 and 2; when disabled, only the second
        // is shown, without a number.
        if (SettingsManager.getInstance().isSimultaneousPlayEnabled()) {
            msg = "1、" +  activity.getString(R.string.simultaneous_play_dialog_msg_1) + "\n2、" +  activity.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            msg = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        TextView messageView = view.findViewById(R.id.dialog_message);
        messageView.setText(msg);
        // Called after titleImage is assigned, because applyImageRatio does nothing while it is
        // null.
        applyImageRatio(landscape);
        return view;
    }


}
