package data;

import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Saves the order of a playlist after its rows were dragged. Moves come quickly one after the
 * other, so the order is written on a worker thread, one save at a time, and a save that has been
 * overtaken by a newer order before it started is skipped.
 */
public class MusicOrderSaver {
    private final Object lock = new Object();
    private List<Music> pendingOrder;
    private int pendingSetId;
    private boolean running;

    public MusicOrderSaver() {
    }

    public void save(List<Music> newOrder, int setId) {
        synchronized (lock) {
            pendingOrder = newOrder;
            pendingSetId = setId;
            if (running) {
                return;
            }
            running = true;
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    List<Music> order;
                    int setId;
                    synchronized (lock) {
                        if (pendingOrder == null) {
                            running = false;
                            return;
                        }
                        order = pendingOrder;
                        setId = pendingSetId;
                        pendingOrder = null;
                    }
                    MusicManager.getInstance().savePlaylistOrder(setId, order);
                }
            }
        });
    }
}
