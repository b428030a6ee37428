package player;

import android.util.Log;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.TagTextField;
import org.jaudiotagger.tag.id3.AbstractTagFrame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

/**
 * Replay gain of one song: the track gain from its tag, if it has one, plus the preamp for songs
 * with or without a tag. MusicPlayer keeps one for the current song.
 */
public class TagMatcher {
    private static final String TAG = "TagMatcher";
    private static final String TRACK_GAIN = "replaygain_track_gain";

    /**
     * dB from the file's tag; null when it has none (or it was not read yet).
     */
    private Float trackGain;
    private float preampWithTag;
    private float preampWithoutTag;

    TagMatcher(float preampWithTag, float preampWithoutTag) {
        this.preampWithTag = preampWithTag;
        this.preampWithoutTag = preampWithoutTag;
    }

    /**
     * Takes the preamp for tagged songs. True when this song has a tag and its gain changes.
     */
    public boolean matchesWith(float gainWithTag) {
        boolean changed = gainWithTag != preampWithTag;
        preampWithTag = gainWithTag;
        return changed && trackGain != null;
    }

    /**
     * Takes the preamp for songs without a tag. True when this song has none and its gain
     * changes.
     */
    public boolean matchesWithout(float gainWithoutTag) {
        boolean changed = gainWithoutTag != preampWithoutTag;
        preampWithoutTag = gainWithoutTag;
        return changed && trackGain == null;
    }

    void setTrackGain(Float trackGain) {
        this.trackGain = trackGain;
    }

    /**
     * The gain to play the song with, in dB.
     */
    float getGain() {
        return trackGain != null ? trackGain + preampWithTag : preampWithoutTag;
    }

    /**
     * Reads the track gain tag ("-6.20 dB") of a file; null when it has none or cannot be read.
     * It reads the file, so it runs on a worker thread.
     */
    static Float readTrackGain(String path) {
        if (path == null) {
            return null;
        }
        try {
            TagOptionSingleton.getInstance().setAndroid(true);
            Tag tag = AudioFileIO.read(new File(path)).getTag();
            if (tag == null) {
                return null;
            }
            Iterator<TagField> fields = tag.getFields();
            while (fields.hasNext()) {
                TagField field = fields.next();
                String name = field.getId();
                String value = null;
                if (field instanceof AbstractTagFrame && ((AbstractTagFrame) field).getBody() instanceof FrameBodyTXXX) {
                    // ID3 keeps it in a user text frame named by its description.
                    FrameBodyTXXX body = (FrameBodyTXXX) ((AbstractTagFrame) field).getBody();
                    name = body.getDescription();
                    value = body.getText();
                } else if (field instanceof TagTextField) {
                    value = ((TagTextField) field).getContent();
                }
                if (name != null && value != null && name.toLowerCase(Locale.US).endsWith(TRACK_GAIN)) {
                    return Float.parseFloat(value.toLowerCase(Locale.US).replace("db", "").trim());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no replay gain read from " + path, e);
        }
        return null;
    }
}
