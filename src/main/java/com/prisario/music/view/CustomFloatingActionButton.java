package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.BackgroundTask;
import data.MusicManager;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

/**
 * The round floating button over a list. The screen's current list binds it: attach gives it a
 * click action (without one, a click scrolls the list back to the top), bindTarget makes it
 * locate the playing song of a set in the list. It slides away while the list scrolls down and
 * comes back when it scrolls up. Attaching to no list hides it.
 */
public class CustomFloatingActionButton extends AppCompatImageView implements View.OnClickListener {
    private final float density;
    private int colorNormal = 0xFFFFC52E;
    private int colorPressed = 0xFFCC9E25;
    private int colorRipple = 0x40FFFFFF;
    private boolean shadow = true;
    private boolean shown = true;
    private RecyclerView recyclerView;
    private View.OnClickListener clickListener;
    private MusicSet targetSet;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 4) {
                animateShown(false);
            } else if (dy < -4) {
                animateShown(true);
            }
        }
    };

    public CustomFloatingActionButton(Context context) {
        this(context, null);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER);
        super.setOnClickListener(this);
        updateBackground();
    }

    /**
     * Resets the button: bound to no list and hidden.
     */
    public void init() {
        attach(null, null);
    }

    /**
     * Binds the button to a list with a click action. A null list unbinds and hides it.
     */
    public void attach(RecyclerView list, View.OnClickListener click) {
        bind(list);
        this.clickListener = click;
        this.targetSet = null;
        setImageResource(R.drawable.vector_scroll_top);
    }

    /**
     * Binds the button to a song list; a click scrolls the list to the song playing now, when it
     * belongs to the set. Nulls unbind and hide it.
     */
    public void bindTarget(RecyclerView list, MusicSet set) {
        bind(set == null ? null : list);
        this.clickListener = null;
        this.targetSet = set;
        setImageResource(R.drawable.vector_location);
    }

    private void bind(RecyclerView list) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = list;
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
        setShown(list != null);
    }

    /**
     * Shows or hides the button at once.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
        animate().cancel();
        setTranslationY(0);
        setVisibility(shown ? VISIBLE : GONE);
    }

    public void hide() {
        setShown(false);
    }

    private void animateShown(boolean show) {
        if (show == shown) {
            return;
        }
        shown = show;
        float distance = getHeight() + (getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0);
        animate().translationY(show ? 0 : distance).setDuration(200).start();
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        updateBackground();
    }

    public void setColorNormal(int color) {
        this.colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        this.colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        this.colorRipple = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable circle = new StateListDrawable();
        circle.addState(new int[]{android.R.attr.state_pressed}, oval(colorPressed));
        circle.addState(new int[0], oval(colorNormal));
        Drawable background = new RippleDrawable(ColorStateList.valueOf(colorRipple), circle, null);
        setBackground(background);
        setElevation(shadow ? 6 * density : 0);
    }

    private static Drawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content button takes the usual 56dp.
        int size = (int) (56 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        } else if (targetSet != null) {
            locatePlayingMusic(recyclerView, targetSet);
        } else if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Finds the playing song among the set's songs off the main thread, then scrolls the list
     * there. Rows ahead of the songs (headers) are counted from the adapter size.
     */
    private void locatePlayingMusic(final RecyclerView list, final MusicSet set) {
        final Music music = MusicPlayer.getInstance().getCurrentMusic();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> musics = MusicManager.getInstance().getMusicList(set);
                final int index = musics.indexOf(music);
                if (index < 0) {
                    return;
                }
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != recyclerView || list.getAdapter() == null) {
                            return;
                        }
                        int position = index + Math.max(0, list.getAdapter().getItemCount() - musics.size());
                        RecyclerView.LayoutManager manager = list.getLayoutManager();
                        if (manager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, list.getHeight() / 3);
                        } else {
                            list.scrollToPosition(position);
                        }
                    }
                });
            }
        });
    }
}
