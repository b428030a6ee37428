package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import app.adapter.EffectAdapter;

import theme.Theme;

import music.mp3.audioplayer.R;

import util.StatusBarUtil;

/**
 * The sound effects: one row per effect with a button to use it, under a short hint. One
 * effect is in use at a time; using it again turns effects off.
 */
public class ActivityEffectGroup extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(this, false);
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer_effect_group_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.effect_group_recycler);
        // Rows are full width in portrait and two per line in landscape; the header always
        // takes a whole line.
        final int spanCount = isLandscape ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Inflated against the list for its layout params, which needs the layout manager set.
        View headerView = getLayoutInflater().inflate(R.layout.activity_effect_group_header, recyclerView, false);
        recyclerView.setAdapter(new EffectAdapter(getLayoutInflater(), headerView));
    }

    /**
     * White text on the dark background, whatever the app's theme.
     */
    @Override
    protected int getThemeStyle(Theme theme) {
        return R.style.AppTheme_Dark;
    }

    @Override
    protected boolean isSkinEnabled(Theme theme) {
        return false;
    }
}
