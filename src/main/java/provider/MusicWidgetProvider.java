/*
 * Builds the RemoteViews for each home-screen player widget and turns widget button presses back
 * into player calls. createViews reads MusicPlayer's current song and play state, and points the
 * three buttons at broadcasts aimed at the concrete subclass, so each press comes back through
 * onReceive. updateAll redraws both sizes at once and is what WidgetUpdater calls. onReceive
 * starts WidgetUpdater on every broadcast, so later player changes keep reaching the widgets.
 */
package provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;

import music.mp3.audioplayer.R;
import player.MusicPlayer;
import util.ArgumentStore;

/**
 * A player widget: the playing song's title and artist with previous, play/pause and next buttons.
 * The buttons send broadcasts back to the widget's own provider, which drives MusicPlayer; a tap
 * on the song opens the app. The subclasses differ only in their layout.
 */
public abstract class MusicWidgetProvider extends AppWidgetProvider {
    /**
     * These custom actions are matched in onReceive before the framework's own handling; any other
     * action falls through to super.
     */
    static final String ACTION_PREVIOUS = "music.mp3.audioplayer.widget.PREVIOUS";
    static final String ACTION_TOGGLE_PLAY = "music.mp3.audioplayer.widget.TOGGLE_PLAY";
    static final String ACTION_NEXT = "music.mp3.audioplayer.widget.NEXT";

    /**
     * createViews fills the same view ids whatever layout is returned here.
     */
    protected abstract int getLayoutId();

    /**
     * Redraws every widget of every size that is on the home screen.
     */
    public static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // These fresh instances only supply the component class and the layout; createViews reads
        // everything else from the player.
        MusicWidgetProvider[] providers = {new MusicWidgetSmall(), new MusicWidgetLarge()};
        for (MusicWidgetProvider provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
            // Sizes with no widget placed are skipped, so no views are built for them.
            if (ids != null && ids.length > 0) {
                manager.updateAppWidget(ids, provider.createViews(context));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast to a widget means widgets are in use, so they follow the player from now on.
        WidgetUpdater.start(context);
        String action = intent.getAction();
        if (ACTION_PREVIOUS.equals(action)) {
            MusicPlayer.getInstance().previous();
        } else if (ACTION_TOGGLE_PLAY.equals(action)) {
            MusicPlayer.getInstance().togglePlay();
        } else if (ACTION_NEXT.equals(action)) {
            MusicPlayer.getInstance().next();
        } else {
            // Standard widget broadcasts, such as updates, go to AppWidgetProvider, which passes
            // them on to onUpdate.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every id gets the same views, since their content depends only on the player and not on
        // the widget.
        appWidgetManager.updateAppWidget(appWidgetIds, createViews(context));
    }

    RemoteViews createViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        MusicPlayer player = MusicPlayer.getInstance();
        Music music = player.getCurrentMusic();
        if (music.isValid()) {
            views.setTextViewText(R.id.appwidget_title, music.getTitle());
            views.setTextViewText(R.id.appwidget_artist, music.getArtist());
        } else {
            views.setTextViewText(R.id.appwidget_title, context.getString(R.string.widget_no_music));
            // The artist is set to an empty string rather than left unset.
            views.setTextViewText(R.id.appwidget_artist, "");
        }
        // The button's label names the action a press would take: pause while playing, play
        // otherwise.
        views.setTextViewText(R.id.appwidget_play_pause,
                context.getString(player.isPlaying() ? R.string.widget_pause : R.string.widget_play));
        views.setOnClickPendingIntent(R.id.appwidget_previous, createBroadcast(context, ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.appwidget_play_pause, createBroadcast(context, ACTION_TOGGLE_PLAY));
        views.setOnClickPendingIntent(R.id.appwidget_next, createBroadcast(context, ACTION_NEXT));
        Intent open = new Intent(context, MainActivity.class);
        views.setOnClickPendingIntent(R.id.appwidget_info,
                PendingIntent.getActivity(context, 0, open, ArgumentStore.getPendingFlags()));
        return views;
    }

    private PendingIntent createBroadcast(Context context, String action) {
        // getClass() is the running subclass, so a small widget's buttons come back to the small
        // provider; both act on the same player.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // Request code 0 serves all three buttons: their different actions keep the Intents
        // distinct, so the PendingIntents don't replace each other.
        return PendingIntent.getBroadcast(context, 0, intent, ArgumentStore.getPendingFlags());
    }
}
