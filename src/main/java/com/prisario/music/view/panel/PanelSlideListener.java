package com.prisario.music.view.panel;

import android.view.View;
import android.view.ViewGroup;

import music.mp3.audioplayer.R;

/**
 * The default slide behaviour of the player panel: the mini player (main_fragment_banner) fades
 * out as the panel opens and the full control bar (main_fragment_banner_2) fades in. A view at
 * alpha 0 is made invisible so it takes no touches. The floating button rises with the panel, so
 * it stays above the control bar.
 */
public class PanelSlideListener {
    private final View miniPlayer;
    private final View controlBar;
    private final View floatButton;
    private int floatMargin = -1;

    public PanelSlideListener(SlidingUpPanelLayout layout) {
        miniPlayer = layout.findViewById(R.id.main_fragment_banner);
        controlBar = layout.findViewById(R.id.main_fragment_banner_2);
        floatButton = layout.findViewById(R.id.main_float_button);
    }

    /**
     * @param panel       the sliding panel
     * @param slideOffset 0 = collapsed, 1 = expanded
     */
    public void onPanelSlide(View panel, float slideOffset) {
        fade(miniPlayer, 1f - slideOffset);
        fade(controlBar, slideOffset);
        if (panel != null && miniPlayer != null && floatButton != null
                && floatButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) floatButton.getLayoutParams();
            if (floatMargin < 0) {
                floatMargin = params.bottomMargin;
            }
            params.bottomMargin = floatMargin + (int) (slideOffset * (panel.getHeight() - miniPlayer.getHeight()));
            floatButton.setLayoutParams(params);
        }
    }

    private static void fade(View view, float alpha) {
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        view.setAlpha(alpha);
        view.setVisibility(alpha > 0f ? View.VISIBLE : View.INVISIBLE);
    }
}
