package util;

import android.content.Context;

import java.io.File;

import utils.AppContext;

/**
 * File names, deletion and the output files of the picture cropper.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Whether the path lies in a hidden folder, one whose name starts with a dot.
     */
    public static boolean isHiddenFolder(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("/")) {
            if (segment.startsWith(".") && !segment.equals(".") && !segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last part of the path, "song.mp3" for "/music/song.mp3".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * The file name without its extension, "song" for "/music/song.mp3".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        return index <= 0 ? name : name.substring(0, index);
    }

    /**
     * The extension of the file name, lower-case, with the dot when withDot is true; "" when
     * there is none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        if (index <= 0) {
            return "";
        }
        return name.substring(withDot ? index : index + 1).toLowerCase();
    }

    /**
     * A stable number for the name, 0 for null.
     */
    public static int getNameHash(String name) {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * A new output file for a cropped theme picture.
     */
    public static File createCropFile() {
        return createCropFile(true);
    }

    /**
     * A new output file for the cropper, kept in the app's own storage: under "theme" for a theme
     * picture, under "artwork" for a song or set picture.
     */
    public static File createCropFile(boolean theme) {
        Context context = AppContext.getInstance().getApplication();
        File dir = new File(context.getFilesDir(), theme ? "theme" : "artwork");
        dir.mkdirs();
        return new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
    }
}
