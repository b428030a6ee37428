/*
 * Shows the songs of one music set passed in the Intent, with a mini player below and a floating
 * button tinted in the theme colour. Only sets with id -5 or -4 get a FragmentAlbumMusic; any
 * other set closes the screen. Later fragments replace the list through showFragment, optionally
 * on the back stack, and a back stack listener plus a posted runnable keep the floating button in
 * step.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import base.BaseFragment;
import app.album.MiniPlayerFragment;
import app.album.FragmentAlbumMusic;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.util.ActivityUtil;
import helper.SettingsManager;
import com.prisario.music.view.CustomFloatingActionButton;

import music.mp3.audioplayer.R;

/**
 * 
 * @ClassName: ActivityRelativeAlbum
 * @Description: 查看相关专辑界面
 */
public class ActivityRelativeAlbum extends BaseActivity {

	CustomFloatingActionButton floatButton;

	/**
	 * 
	 * @Description: 启动该Activity
	 * @param context
	 * @param musicSet
	 */
	public static void start(Context context, MusicSet musicSet) {
		Intent intent = new Intent(context, ActivityRelativeAlbum.class);
		intent.putExtra("KEY_OPEN_FRAGMENT_SET", musicSet);
		context.startActivity(intent);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_relative_album;
	}

	@Override
	protected final void initViews(View rootView, Bundle savedInstanceState) {
		int floatButtonColor = getResources().getColor(R.color.theme_color);
		floatButton = findViewById(R.id.main_float_button);
		floatButton.setShadow(false);
		floatButton.setColorRipple(floatButtonColor);
		floatButton.setColorNormal(floatButtonColor);
		// The pressed colour scales each channel to 80 percent, so a red channel of 200 becomes
		// 160.
		floatButton.setColorPressed(Color.rgb(Color.red(floatButtonColor) * 80 / 100, Color.green(floatButtonColor) * 80 / 100, Color.blue(floatButtonColor) * 80 / 100));

		getSupportFragmentManager().addOnBackStackChangedListener(new RelativeAlbumBackStackListener(this));

		// On recreation the fragment manager restores both fragments, so they are added only on
		// first creation.
		if (savedInstanceState == null) {
			BaseFragment curFragment = null;
			MusicSet musicSet = getIntent().getParcelableExtra("KEY_OPEN_FRAGMENT_SET");
			if (musicSet != null) {
				// For both accepted ids the floating button shows only when the settings allow it
				// for that id; otherwise it is invisible but keeps its place.
				if (musicSet.getId() == -5) {
					curFragment = FragmentAlbumMusic.newInstance(musicSet);
					if (SettingsManager.getInstance().isFloatButtonShown(-5)) {
						floatButton.setVisibility(View.VISIBLE);
					} else {
						floatButton.setVisibility(View.INVISIBLE);
					}
				} else if (musicSet.getId() == -4) {
					if (SettingsManager.getInstance().isFloatButtonShown(-4)) {
						floatButton.setVisibility(View.VISIBLE);
					} else {
						floatButton.setVisibility(View.INVISIBLE);
					}
					curFragment = FragmentAlbumMusic.newInstance(musicSet);
				}
				if (curFragment == null) {
					finish();
					return;
				}
				// With a null set nothing is added, but ActivityUtil.init still runs.
				getSupportFragmentManager().beginTransaction().replace(R.id.container, curFragment, curFragment.getClass().getSimpleName()).replace(R.id.main_control_container, new MiniPlayerFragment(), MiniPlayerFragment.class.getSimpleName()).commit();
			}
			ActivityUtil.init(this, true);
		}

		refreshFloatingButton();
	}

	/**
	 * 显示指定的Fragment
	 * 
	 * @param fragment
	 *            被打开的Fragment
	 * @param addToBackStack
	 *            是否加入到退栈中
	 */
	@Override
	public final void showFragment(BaseFragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Going forward, the new fragment enters from the right and the old one leaves to the
		// left; popping the back stack plays the reverse pair.
		transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	public final void refreshFloatingButton() {
		// Posting defers the update until the button has been attached and laid out.
		floatButton.post(new RelativeAlbumFloatButtonRunnable(this));
	}
}
