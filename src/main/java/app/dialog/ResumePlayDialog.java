/*
 * Asks whether to resume playback and offers a checkbox-like option. The static isShowing flag is
 * set in createContentView and cleared in onDestroyView, and show skips the call while it is true.
 * OK and cancel both dismiss the dialog and, when the option is selected, store false under
 * "resume_play_dialog". Only OK resumes playback. bindTaggedView picks colours and icons based on
 * whether the theme is light.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import app.base.BaseDataDialog;

import helper.SettingsManager;

import theme.Theme;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import util.DensityUtil;
import util.TintUtil;
import util.ViewUtil;
import util.DrawableUtil;

public class ResumePlayDialog extends BaseDataDialog implements View.OnClickListener {

    // Keeps a second instance from being shown while one is already on screen
    public static boolean isShowing;

    /**
     * Its selected state acts as the checkbox, toggled by clicks on the surrounding layout.
     */
    private ImageView selectIcon;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogResumePlayIcon".equals(tag)) {
            ((ImageView) view).setImageResource(theme.isLightTheme()
                    ? R.drawable.ic_dialog_resume_play_w
                    : R.drawable.ic_dialog_resume_play);
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // Text views get the muted colour directly. Images get a colour state list built from
            // the muted colour and the theme colour.
            int tintColor = theme.isLightTheme()
                    ? 0x4d000000
                    : 0x66ffffff;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(tintColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        TintUtil.createColorStateList(tintColor, theme.getThemeColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            int tintColor = theme.isLightTheme()
                    ? 0x80000000
                    : 0x99ffffff;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(tintColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        TintUtil.createColorStateList(tintColor, theme.getThemeColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(tag)) {
            int leftColor = theme.isLightTheme()
                    ? 0x1a000000
                    : 0x1affffff;
            int rightColor = theme.isLightTheme()
                    ? 0x0d000000
                    : 0x33ffffff;
            int radius = DensityUtil.dpToPx(view.getContext(), 48);
            int textColor = theme.isLightTheme()
                    ? -1979711488
                    : Color.WHITE;
            ViewUtil.setBackground(view,
                    DrawableUtil.createRoundRect(rightColor, leftColor, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(tag)) {
            int radius = DensityUtil.dpToPx(view.getContext(), 48);
            ViewUtil.setBackground(view,
                    DrawableUtil.createRoundRect(theme.getThemeColor(), 0x1affffff, radius));
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    protected float getDimAmount() {
        // Dims the screen behind the dialog more strongly than this value's name suggests is the
        // default.
        return 0.6f;
    }

    @Override
    public void onDismissState(boolean dismissByCancel) {
        super.onDismissState(dismissByCancel);
        // A cancel also runs dismissAllowingStateLoss after the base handling.
        if (dismissByCancel) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_extra_layout:
                // Toggling only changes the view. The preference is written when a button is
                // pressed.
                selectIcon.setSelected(!selectIcon.isSelected());
                break;

            case R.id.dialog_button_ok:
                dismiss();
                if (selectIcon.isSelected()) {
                    // The preference is only ever set to false here. Nothing in this dialog turns
                    // it back on.
                    SettingsManager.getInstance().putBoolean("resume_play_dialog", false);
                }
                // Playback resumes only from OK, and cancel leaves the player as it is.
                MusicPlayer.getInstance().resumePlayback();
                break;

            case R.id.dialog_button_cancel:
                dismiss();
                if (selectIcon.isSelected()) {
                    SettingsManager.getInstance().putBoolean("resume_play_dialog", false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag when the view goes away lets a later show go through.
        isShowing = false;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (!isShowing) {
            super.show(fragmentManager, tag);
        }
    }
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        selectIcon = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // The flag is set when the content is built, and show reads it to block repeat calls.
        isShowing = true;
        return view;
    }
}
