/*
 * Runs the playback notification as a started service that nothing binds to. ServiceManager starts
 * it, and onCreate and onDestroy report back through setRunning, so repeated starts are skipped.
 * While alive, it observes MusicPlayer and redraws the notification on every song or play-state
 * change. The notification's buttons are PendingIntents back to this service, handled in
 * onStartCommand before the notification is refreshed. updateNotification moves between three
 * states, tracked by foreground and shown: no notification, in the foreground, and posted but
 * dismissable. On destroy it also saves the player's queue.
 */
package service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.musicplay.module.HeadsetPlugController;

import app.base.MusicObserver;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

/**
 * Keeps playback going while the app's screens are gone. It shows the current song in a media
 * notification with previous, play/pause and next (in the foreground while music plays), and
 * follows headset and Bluetooth events through HeadsetPlugController while it lives.
 */
public class PlaybackService extends Service implements MusicObserver {
    /**
     * ServiceManager sets this when it uses startForegroundService; onStartCommand then calls
     * startForeground at once.
     */
    static final String EXTRA_FOREGROUND = "foreground";
    private static final String ACTION_PREVIOUS = "music.mp3.audioplayer.action.PREVIOUS";
    private static final String ACTION_TOGGLE = "music.mp3.audioplayer.action.TOGGLE";
    private static final String ACTION_NEXT = "music.mp3.audioplayer.action.NEXT";
    private static final String CHANNEL_ID = "playback";
    /**
     * One id serves both startForeground and notify, so both update the same notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private NotificationManager notificationManager;
    private boolean foreground;
    /**
     * The notification is up; it first comes when music starts.
     */
    private boolean shown;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so ServiceManager.start sees the service as running from its creation on.
        ServiceManager.getInstance().setRunning(true);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; low importance keeps the notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.player_channel_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Registered so that song and play-state changes reach updateNotification; onDestroy
        // removes it again.
        MusicPlayer.getInstance().getObservers().add(this);
        try {
            HeadsetPlugController.getInstance().register();
        } catch (SecurityException e) {
            // From Android 12 reading the Bluetooth headset state needs a permission the user may
            // have refused; headset events are then not followed.
            Log.w("PlaybackService", "headset events not followed", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action and only refreshes the notification.
        String action = intent != null ? intent.getAction() : null;
        MusicPlayer player = MusicPlayer.getInstance();
        if (ACTION_PREVIOUS.equals(action)) {
            player.previous();
        } else if (ACTION_TOGGLE.equals(action)) {
            player.togglePlay();
        } else if (ACTION_NEXT.equals(action)) {
            player.next();
        }
        if (intent != null && intent.getBooleanExtra(EXTRA_FOREGROUND, false)) {
            // Started with startForegroundService: the foreground call is owed whatever happens.
            startForeground(NOTIFICATION_ID, buildNotification());
            foreground = true;
            shown = true;
        }
        updateNotification();
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        MusicPlayer.getInstance().getObservers().remove(this);
        HeadsetPlugController.getInstance().unregister();
        // Leaving the foreground and cancelling by id together remove the notification in both of
        // its states.
        stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
        ServiceManager.getInstance().setRunning(false);
        // The queue is saved as the service ends, after the notification is gone.
        MusicPlayer.getInstance().saveQueue();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onMusicChanged(Music music) {
        updateNotification();
    }

    @Override
    public void setPlaying(boolean playing) {
        updateNotification();
    }

    /**
     * In the foreground while playing; paused, the notification stays but can be swiped away. With
     * no song there is none.
     */
    private void updateNotification() {
        MusicPlayer player = MusicPlayer.getInstance();
        // An id of -1 is taken as no current song, and every notification state is reset.
        if (player.getCurrentMusic().getId() == -1) {
            stopForeground(true);
            foreground = false;
            shown = false;
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        // Example: on play, startForeground runs and both flags become true; on pause,
        // stopForeground(false) keeps the notification and notify reposts it; on a pause before
        // any play, shown is false and nothing is posted.
        if (player.isPlaying()) {
            startForeground(NOTIFICATION_ID, buildNotification());
            foreground = true;
            shown = true;
        } else if (shown) {
            if (foreground) {
                stopForeground(false);
                foreground = false;
            }
            // Reposted so the button now shows play and the notification is no longer ongoing.
            notificationManager.notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private Notification buildNotification() {
        MusicPlayer player = MusicPlayer.getInstance();
        Music music = player.getCurrentMusic();
        boolean playing = player.isPlaying();
        // Before Android 8 there are no channels, so this builder takes no channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // NEW_TASK because the activity is started from a notification, outside any activity.
        Intent open = new Intent(this, MusicPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.drawable.player_notify_icon)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, pendingFlags()))
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(action(R.drawable.player_action_previous, R.string.player_action_previous, ACTION_PREVIOUS))
                .addAction(playing
                        ? action(R.drawable.player_action_pause, R.string.player_action_pause, ACTION_TOGGLE)
                        : action(R.drawable.player_action_play, R.string.player_action_play, ACTION_TOGGLE))
                .addAction(action(R.drawable.player_action_next, R.string.player_action_next, ACTION_NEXT))
                .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }

    private Notification.Action action(int icon, int title, String action) {
        Intent intent = new Intent(this, PlaybackService.class).setAction(action);
        // The action's hashCode as request code gives each button its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(this, action.hashCode(), intent, pendingFlags());
        return new Notification.Action.Builder(icon, getString(title), pendingIntent).build();
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE exists from Android 6 and is required from Android 12 for PendingIntents.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
