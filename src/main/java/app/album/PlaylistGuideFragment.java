/*
 * Shows a playlist guide overlay with two sample rows that loop an animation in which they trade
 * places. initViews swallows touches, fills in the sample rows' count text and wires the button.
 * onStart clears and restarts the looping animations and onStop clears them, so they run only
 * while the fragment is started. The button returns via onBackPressed only when
 * PermissionUtil.isGranted() is true; otherwise the click does nothing.
 */
package app.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import base.BaseFragment;

import music.mp3.audioplayer.R;

import util.PermissionUtil;

public class PlaylistGuideFragment extends BaseFragment implements View.OnClickListener {

    private View guideItem1;
    private View guideItem2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_list_guide;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // swallow touches so the views underneath the guide stay inactive
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        guideItem1 = view.findViewById(R.id.gide_item_1);
        guideItem2 = view.findViewById(R.id.gide_item_2);
        String song = activity.getString(R.string.song);
        TextView text = view.findViewById(R.id.music_item_extra_1);
        // Both sample counts are the literal 0 joined to the song string with a space.
        text.setText(0 + " " + song);
        text = view.findViewById(R.id.music_item_artist);
        text.setText(0 + " " + song);
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }


    /**
     * Both animations run at the same time. Item 1 slides down by its own height while item 2
     * slides up by its own, so the two rows appear to trade places. Each run lasts 1.5 s after a 2
     * s offset, and they repeat indefinitely.
     */
    protected void startGuideAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);
        animation.setStartOffset(2000);
        TranslateAnimation animation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        animation2.setInterpolator(new AccelerateDecelerateInterpolator());
        animation2.setDuration(1500);
        animation2.setRepeatCount(Animation.INFINITE);
        animation2.setStartOffset(2000);
        guideItem1.startAnimation(animation2);
        guideItem2.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (PermissionUtil.isGranted()) {
            activity.onBackPressed();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Clearing first means each start begins the cycle from its initial position and start
        // offset.
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        startGuideAnimation();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop so the infinite animations stop while the fragment is not
        // started.
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        super.onStop();
    }
}
