package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;

import image.MusicIconRes;
import music.mp3.audioplayer.R;
import util.DensityUtil;

/**
 * Pins music sets to the launcher. A shortcut opens ActivityShortcutLauncher with the extras
 * "extra_type" = "music_set" and "extra_data" = "id:name" (the set's id, a colon and its name,
 * empty when it has none), which MusicSetFactory.getSetById turns back into the set.
 */
public class ShortcutUtil {

    public static boolean isSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * Asks the launcher to pin a shortcut to the set, labelled with its title and showing its
     * icon.
     */
    public static void addToHomeScreen(Activity activity, MusicSet musicSet) {
        String name = musicSet.getName() == null ? "" : musicSet.getName();
        String data = musicSet.getId() + ":" + name;
        Intent intent = new Intent(activity, ActivityShortcutLauncher.class);
        // A shortcut's intent needs an action; handleIntent reads the extras for any action other
        // than its own ones.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", data);
        CharSequence label = MusicSetFactory.getTitle(musicSet);
        if (TextUtils.isEmpty(label)) {
            label = activity.getString(R.string.app_name);
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, "music_set_" + data)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithBitmap(createIcon(activity, musicSet.getId())))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    /**
     * The set's icon drawn into a 48dp bitmap, because launchers may not load vector resources.
     */
    private static Bitmap createIcon(Context context, int setId) {
        int size = DensityUtil.dpToPx(context, 48);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(context, MusicIconRes.getMusicSetIcon(setId));
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
