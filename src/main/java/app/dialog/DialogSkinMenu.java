/*
 * Small menu for a picture theme whose only action deletes it. A click closes the dialog, removes
 * the theme from ThemeManager's custom themes, and posts a ThemeChangeResult of type remove
 * through MusicPlayer.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.theme.ThemeChangeResult;
import app.theme.ThemeManager;

import com.prisario.music.model.theme.PictureColorTheme;

import app.base.BaseDataDialog;

import java.util.Arrays;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import util.DensityUtil;

public class DialogSkinMenu extends BaseDataDialog implements View.OnClickListener {
    private PictureColorTheme colorTheme;

    public static DialogSkinMenu newInstance(PictureColorTheme colorTheme) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("colorTheme", colorTheme);
        DialogSkinMenu dialog = new DialogSkinMenu();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        colorTheme = getArguments().getParcelable("colorTheme");
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }

    @Override
    protected float[] getCornerRadii() {
        // Like DialogSkin, the first four of the eight radius values are 16 dp and the rest are 0.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dpToPx(activity, 16));
        return radii;
    }

    @Override
    public void onClick(View view) {
        // Any click registered here lands in this method, and only the delete row has this
        // listener.
        dismiss();
        if (colorTheme != null) {
            ThemeManager.getInstance().removeCustomTheme(colorTheme);
            MusicPlayer.getInstance().postEvent(new ThemeChangeResult(ThemeChangeResult.TYPE_REMOVE, colorTheme));
        }
    }
}
