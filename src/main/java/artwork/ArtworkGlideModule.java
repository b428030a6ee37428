package artwork;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import data.MusicManager;

/**
 * Teaches Glide the "artwork://" addresses of {@link ArtworkUtils}. A song's address reads the
 * picture embedded in its file, else its album art from the media store; a set's address reads
 * the artwork of the set's first song. Registered in the manifest as a GlideModule (the app has
 * no annotation processor).
 */
public class ArtworkGlideModule implements GlideModule {
    /**
     * The album id is appended to this base as the last path segment, giving the media store's
     * album-art address for that album.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide's defaults are kept.
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend makes Glide ask this factory before its own String loaders; handles then limits
        // it to artwork addresses. The application context is kept because the factory lasts as
        // long as Glide.
        registry.prepend(String.class, InputStream.class, new LoaderFactory(context.getApplicationContext()));
    }

    /**
     * Opens a song's artwork: its saved artwork, else the embedded picture, else the album art.
     * Blocks; throws FileNotFoundException when the song has none.
     */
    public static InputStream openMusicArtwork(Context context, Music music) throws IOException {
        // A saved artwork path takes precedence, so the file's own picture is not read when one is
        // set.
        if (!TextUtils.isEmpty(music.getArtworkPath())) {
            return openSaved(context, music.getArtworkPath());
        }
        return openEmbeddedOrAlbum(context, music.getPath(), music.getAlbumId());
    }

    /**
     * A saved artwork is a file path, or the web or content address the user picked.
     */
    private static InputStream openSaved(Context context, String path) throws IOException {
        // Web addresses are opened over the network and content or file addresses through the
        // content resolver; any other string is taken as a plain file path.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return new URL(path).openStream();
        } else if (path.startsWith("content://") || path.startsWith("file://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }

    /**
     * The embedded picture is tried first and the album art second. For example, an empty path
     * with album id 0 skips both steps and ends in FileNotFoundException.
     */
    private static InputStream openEmbeddedOrAlbum(Context context, String path, long albumId) throws IOException {
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    return new ByteArrayInputStream(picture);
                }
            } catch (RuntimeException e) {
                // An unreadable file has no embedded picture; the album art may still exist.
            } finally {
                // Running release in finally frees the retriever on every path out of the block,
                // including the early return of the picture.
                retriever.release();
            }
        }
        // An album id of zero or below means there is no album to ask the media store about.
        if (albumId > 0) {
            InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART, albumId));
            if (in != null) {
                return in;
            }
        }
        throw new FileNotFoundException("No artwork for " + path);
    }

    /**
     * One object plays both roles: build returns itself, and teardown has nothing to free.
     */
    private static class LoaderFactory implements ModelLoaderFactory<String, InputStream>, ModelLoader<String, InputStream> {
        private final Context context;

        LoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return this;
        }

        @Override
        public void teardown() {
        }

        @Override
        public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
            // The whole address is the cache key, so addresses that differ in any query parameter
            // are cached separately.
            return new LoadData<>(new ObjectKey(model), new Fetcher(context, model));
        }

        @Override
        public boolean handles(String model) {
            return model.startsWith(ArtworkUtils.SCHEME + "://");
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final Context context;
        private final String model;
        /**
         * The stream is kept so that cleanup can close it after Glide has decoded it.
         */
        private InputStream stream;

        Fetcher(Context context, String model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                stream = open();
                callback.onDataReady(stream);
            } catch (IOException | RuntimeException e) {
                callback.onLoadFailed(e);
            }
        }

        private InputStream open() throws IOException {
            Uri uri = Uri.parse(model);
            // A set is recognised by its authority; every other artwork address is read as a song
            // address. The map only knows sets whose addresses were handed out earlier in this
            // process, so an unknown set ends in FileNotFoundException.
            if (ArtworkUtils.TYPE_SET.equals(uri.getAuthority())) {
                MusicSet set = ArtworkUtils.findMusicSet(model);
                List<Music> musics = set == null ? null : MusicManager.getInstance().getMusicList(set);
                if (musics == null || musics.isEmpty()) {
                    throw new FileNotFoundException("No songs for " + model);
                }
                // The first song is opened through openMusicArtwork, so that song's saved artwork
                // also counts.
                return openMusicArtwork(context, musics.get(0));
            }
            String album = uri.getQueryParameter("album");
            return openEmbeddedOrAlbum(context, uri.getQueryParameter("path"), album == null ? 0 : Long.parseLong(album));
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cancel() {
            // Reading one picture is short; it is not interrupted.
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
