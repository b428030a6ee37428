/*
 * Hosts the play queue list as a single QueueFragment placed in the layout's container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import app.album.QueueFragment;

import music.mp3.audioplayer.R;

public class ActivityPlayQueue extends BaseActivity {
	public static void start(Context context) {
		Intent intent = new Intent(context, ActivityPlayQueue.class);
		context.startActivity(intent);
	}

	@Override
	protected final void initViews(View rootView, Bundle savedInstanceState) {
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only on first creation.
		if (savedInstanceState == null) {
			QueueFragment curFragment = new QueueFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, curFragment, QueueFragment.class.getSimpleName()).commit();
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_play_queue;
	}
}
