package download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.download.DownloadListener;
import utils.AppContext;

/**
 * Downloads files (the pictures of web themes) over HTTP into the app's cache folder, one at a
 * time on a worker thread. Each URL has a state: 0 idle, 1 queued, 2 downloading, 3 done (its
 * file is in the cache). Progress and the result go on the main thread to the listener that
 * DownloadListenerRegistry holds for the URL at that moment.
 */
public class DownloadManager {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NO_NETWORK = 2;

    private static final int STATE_IDLE = 0;
    private static final int STATE_QUEUED = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_DONE = 3;
    /**
     * Progress is reported at most this often, in ms.
     */
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * Queued and running downloads; an absent URL is idle or done, as its file says.
     */
    private static final Map<String, Integer> states = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static int getState(String url) {
        Integer state = states.get(url);
        if (state != null) {
            return state;
        }
        return new File(getCachePath(url)).exists() ? STATE_DONE : STATE_IDLE;
    }

    /**
     * Registers the listener for the URL and queues the download. A URL already queued or running
     * is not queued again; a finished one reports success at once.
     */
    public static void download(final String url, DownloadListener listener) {
        DownloadListenerRegistry.register(url, listener);
        int state = getState(url);
        if (state == STATE_QUEUED || state == STATE_DOWNLOADING) {
            return;
        }
        if (state == STATE_DONE) {
            postFinished(url, RESULT_OK);
            return;
        }
        states.put(url, STATE_QUEUED);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int result = fetch(url);
                states.remove(url);
                postFinished(url, result);
            }
        });
    }

    /**
     * The file a URL is downloaded to; it exists once the download is done.
     */
    public static String getCachePath(String url) {
        File dir = new File(AppContext.getInstance().getApplication().getCacheDir(), "download");
        return new File(dir, nameOf(url)).getAbsolutePath();
    }

    /**
     * Downloads into a ".part" file next to the target and renames it when complete, so a partial
     * file is never taken for a finished one.
     */
    private static int fetch(final String url) {
        states.put(url, STATE_DOWNLOADING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = DownloadListenerRegistry.get(url);
                if (listener != null) {
                    listener.onDownloadStarted(url);
                }
            }
        });
        File target = new File(getCachePath(url));
        File part = new File(target.getPath() + ".part");
        int result = RESULT_FAILED;
        HttpURLConnection connection = null;
        try {
            File dir = target.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                return RESULT_FAILED;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            // Without compression the Content-Length is the size of the bytes read.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }
            long total = connection.getContentLength();
            long current = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    current += count;
                    long now = SystemClock.uptimeMillis();
                    if (total > 0 && now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        postProgress(url, current, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if ((total > 0 && current != total) || !part.renameTo(target)) {
                return RESULT_FAILED;
            }
            postProgress(url, current, current);
            result = RESULT_OK;
        } catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
            result = RESULT_NO_NETWORK;
        } catch (IOException e) {
            result = RESULT_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (result != RESULT_OK) {
                part.delete();
            }
        }
        return result;
    }

    private static void postProgress(final String url, final long current, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = DownloadListenerRegistry.get(url);
                if (listener != null) {
                    listener.onDownloadProgress(url, current, total);
                }
            }
        });
    }

    private static void postFinished(final String url, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = DownloadListenerRegistry.get(url);
                if (listener != null) {
                    listener.onDownloadFinished(url, result);
                }
            }
        });
    }

    /**
     * The MD5 of the URL in hex, so every URL gets its own file name.
     */
    private static String nameOf(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
