package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.FileProvider;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;
import util.ToastUtil;

/**
 * Sharing song files, highlighting a search keyword and explaining download errors.
 */
public class DownloadUtils {
    /**
     * The FileProvider declared in the manifest; its paths are in res/xml/share_file_paths.xml.
     */
    public static final String AUTHORITY = "music.mp3.audioplayer.fileprovider";

    /**
     * Offers the song's file to other apps through the system chooser.
     */
    public static void shareMusic(Activity activity, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(activity, music));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_music)));
    }

    /**
     * Offers the songs' files to other apps; one song is shared as in shareMusic, none does
     * nothing.
     */
    public static void shareMusics(Activity activity, List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        if (musics.size() == 1) {
            shareMusic(activity, musics.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) {
            uris.add(getShareUri(activity, music));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_music)));
    }

    /**
     * A content URI from the FileProvider on API 24+, where file URIs may not leave the app; a
     * file URI before that.
     */
    private static Uri getShareUri(Context context, Music music) {
        File file = new File(music.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The text with every occurrence of the keyword, ignoring case, in the given colour. A null
     * text gives an empty text; an empty keyword leaves the text plain.
     */
    public static CharSequence highlightKeyword(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        int length = keyword.length();
        int i = 0;
        while (i + length <= text.length()) {
            if (text.regionMatches(true, i, keyword, 0, length)) {
                result.setSpan(new ForegroundColorSpan(color), i, i + length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += length;
            } else {
                i++;
            }
        }
        return result;
    }

    /**
     * Explains a download that ended with an error rather than a failure: DownloadManager gives
     * that result when the server could not be reached.
     */
    public static void showDownloadError(Context context) {
        ToastUtil.show(context, R.string.download_error_network);
    }
}
