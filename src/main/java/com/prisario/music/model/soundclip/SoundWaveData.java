/*
 * Builds a waveform picture from an audio source's per-frame byte sizes. computeSamples smooths
 * the sizes, scales them into 0..255 buckets, trims the quietest 5% and loudest 1% by histogram,
 * then maps each frame to 0..1 and squares it. computeLines groups those values by the zoom step
 * and turns each result into one vertical segment per pixel column. Lines stay empty until
 * setLayout supplies a positive width and height, and setLevel, zoomIn and zoomOut rebuild them.
 * The time helpers and getTimePoints turn column positions into milliseconds and tick labels,
 * using the current line count and step.
 */
package com.prisario.music.model.soundclip;

import audio.AudioSource;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.AppLog;
import util.FileUtil;

public class SoundWaveData {

    /**
     * Zoom level from 0 to 4; getStep turns it into how many samples are merged into one drawn
     * line.
     */
    private int level = 0;
    private int width;
    private int height;
    private AudioSource source;
    private float offsetX;
    private float offsetY;
    private float paddingX;
    private float[] samples;
    /**
     * Flat segment list, four floats per line (x, top y, x, bottom y), ready for a canvas
     * drawLines call.
     */
    private float[] lines;
    private float[] window;
    private boolean isAac;

    /**
     * Width and height are still 0 here, so the computeLines call inside computeSamples leaves
     * lines empty until setLayout runs.
     */
    public SoundWaveData(AudioSource source) {
        this.source = source;
        if (source != null) {
            isAac = "aac".equals(FileUtil.getExtension(source.getPath(), false));
            computeSamples();
        }
    }

    private void computeSamples() {
        int bufferSize = source.getFrameCount();
        int[] sizes = source.getFrameSizes();

        float value;
        float last = 1;
        int[] lookup = new int[256];
        float[] filtered = new float[bufferSize];

        //smoothing
        if (bufferSize == 1) {
            filtered[0] = sizes[0];
        } else if (bufferSize == 2) {
            filtered[0] = sizes[0];
            filtered[1] = sizes[1];
        } else if (bufferSize > 2) {
            // Each inner frame becomes the mean of itself and its two neighbours, and the ends use
            // two values; sizes 3, 6, 9 give 4.5, 6, 7.5.
            filtered[0] = (sizes[0] / 2.0f) + (sizes[1] / 2.0f);
            for (int i = 1; i < bufferSize - 1; i++) {
                filtered[i] = (sizes[i - 1] / 3.0f) + (sizes[i] / 3.0f) + (sizes[i + 1] / 3.0f);
            }
            filtered[bufferSize - 1] = (sizes[bufferSize - 2] / 2.0f) + (sizes[bufferSize - 1] / 2.0f);
        }

        //pre scale
        for (int i = 0; i < bufferSize; i++) {
            value = filtered[i];
            if (value > last)
                last = value;
        }
        // The peak starts at 1, so the scale is never divided by zero; a peak of 510 gives a scale
        // of 0.5, and peaks up to 255 stay unscaled.
        float scale = last > 255 ? 255f / last : 1f;

        //rescale and filter outliers
        int index = 0, outliers = 0;
        last = 0;
        for (int i = 0; i < bufferSize; i++) {
            // Clamps each scaled value into a histogram bucket 0..255 and tracks the highest
            // bucket used.
            index = filtered[i] * scale >= 0 ? filtered[i] * scale > 255 ? 255 : (int) (filtered[i] * scale) : 0;
            if (index > last)
                last = index;
            lookup[index]++;
        }
        index = 0;
        // Walks up from bucket 0 until 5% of the frames are counted; the bucket reached becomes
        // the floor. Under 20 frames the limit is 0 and the floor stays 0.
        while (index < 255 && outliers < bufferSize / 20) {
            outliers += lookup[index++];
        }
        outliers = 0;
        // Walks down from the top bucket until 1% of the frames are counted, never below bucket 2;
        // under 100 frames nothing is trimmed.
        while (last > 2 && outliers < bufferSize / 100)
            outliers += lookup[(int) last--];

        //trunc everything again
        int base = index;
        for (int i = 0; i < bufferSize; i++) {
            // Maps the floor..ceiling span to 0..1 and clamps it, then squares it to stress peaks;
            // with floor 10 and ceiling 200, a scaled 105 gives 0.5, then 0.25.
            value = (filtered[i] * scale - base) / (last - base);
            filtered[i] = value < 0 ? 0 : value > 1 ? 1 : value;
            filtered[i] *= filtered[i];
        }
        samples = filtered;
        computeLines();
    }

    private void computeLines() {
        if (source == null || width <= 0 || height <= 0) {
            lines = new float[0];
        } else {
            float[] data = downsample();
            if (data != null) {
                int size = data.length;
                // With height 100 and offsetY 20 the range is 80; a value of 0.5 gives a 36 px
                // line drawn from y 42 to y 78, centred in the range.
                float range = height - offsetY;
                lines = new float[size * 4];
                for (int i = 0; i < size; i++) {
                    // Lines use 90% of the range at most, and at least 1 px so silent frames still
                    // show.
                    float line = Math.max(1, data[i] * range * 0.9f);
                    lines[i * 4] = i + offsetX;
                    lines[i * 4 + 1] = (range - line) / 2 + offsetY;
                    lines[i * 4 + 2] = i + offsetX;
                    lines[i * 4 + 3] = (range + line) / 2 + offsetY;
                }
            }
        }
    }

    private float[] downsample() {
        if (samples == null || samples.length <= 0)
            return null;
        int simple = getStep();
        Log.e("SoundWaveData", "simple:" + simple);
        if (simple <= 1)
            return samples;
        // Samples left over after the last full group are dropped.
        float[] values = new float[samples.length / simple];
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < simple; j++) {
                // A running halving average, so later samples in a group weigh more; with step 2
                // and samples a, b the result is a/4 + b/2.
                values[i] = (values[i] / 2) + (samples[i * simple + j] / 2);
            }
        }
        return values;
    }

    public boolean canZoomOut() {
        return level > 0;
    }

    public boolean canZoomIn() {
        // Zooming in halves the line count, so it is allowed only while the current span is at
        // least twice the view width.
        return level < 4 && (getLineCount() + offsetX + paddingX) >= width * 2;
    }

    public float getDuration() {
        // Milliseconds per frame times frame count; 1152 samples per frame at 44100 Hz is about
        // 26.1 ms a frame.
        return source == null ? 1 : ((source.getSamplesPerFrame() * 1000f / source.getSampleRate()) * source.getFrameCount());
    }

    public int getTimeAt(float x) {
        // x is a line index, so its share of the line count is the same share of the total
        // duration.
        return (int) (getDuration() * ((float) x / (float) (getLineCount())));
    }

    public int getSampleAt(float x) {
        return (int) (source.getFrameCount() * ((float) x / (float) (getLineCount())));
    }

    public int getLevel() {
        return level;
    }

    /**
     * 返回步数
     *
     * @return 步数
     */
    public int getStep() {
        // Level 0 gives 1, and levels 1 to 4 give 2, 4, 8 and 16.
        return level > 0 ? 2 << (level - 1) : 1;
    }

    public float[] getLinesInRange(int begin, int end) {
        if (lines.length == 0)
            return lines;
        // begin and end are line indices. The returned array is reused between calls of the same
        // size, so the next call overwrites it; a range past the last line ends in zeros.
        int count = Math.max(0, end - begin) * 4;
        if (window == null || window.length != count)
            window = new float[count];
        count = Math.min(lines.length - begin * 4, count);
        if (count < 0)
            count = 0;
        System.arraycopy(lines, begin * 4, window, 0, count);
        Arrays.fill(window, count, window.length, 0);
        return window;
    }

    public int getLineCount() {
        return lines != null ? (lines.length / 4) : 1;
    }

    public float getScaledDuration() {
        // Milliseconds covered by one drawn line at the current step.
        return source == null ? 1 : ((source.getSamplesPerFrame() * 1000f / source.getSampleRate()) * getStep());
    }

    public AudioSource getSource() {
        return source;
    }

    public List<TimePoint> getTimePoints() {
        if (source == null)
            return new ArrayList<>(0);
        float duration = getDuration();
        float scaledDuration = getScaledDuration();
        if (AppLog.DEBUG) {
            Log.e("mirabel", "getTimePoints path:"+source.getPath());
            Log.e("mirabel", "getTimePoints type:"+source.getType());
        }
        // Tick spacing in seconds: non-AAC files use 2 at level 0, else step*5/2 (5, 10, 20, 40);
        // AAC uses 4 at level 0, else 5*step.
        int seconds = 2;
        if (isAac) {//aac文件使用不同的区间
            if (this.level == 0) {
                seconds = 4;
            } else {
                seconds = 5 * getStep();
            }
            if (AppLog.DEBUG)Log.e("mirabel", "getTimePoints mLevel:" + level +" interval:"+seconds);
        } else {
            if (this.level != 0) {
                seconds = getStep() * 5 / 2;
            }
        }
        int count = (int) (duration / 1000f / seconds);
        List<TimePoint> points = new ArrayList<>((int) duration);

        // The loop runs through count, so a tick at 0:00 is always present.
        for (int i = 0; i <= count; i++) {
            TimePoint point = new TimePoint();

            // Tick x position; for non-AAC at level 1, with about 52.2 ms per line, the 5 s tick
            // lands about 95.7 px past offsetX.
            point.time = offsetX + (i * seconds * 1000f) / scaledDuration;
            point.text = formatTime(i * seconds);

            points.add(point);
        }
        return points;
    }

    public boolean setLayout(int newWidth, int newHeight, float offsetYDP, float offsetXDP, float paddingXDP) {
        // Returns true only when the width changed, so the caller can tell when the visible span
        // differs.
        boolean ret = (width != newWidth);

        width = newWidth;
        height = newHeight;
        offsetY = offsetYDP;
        offsetX = offsetXDP;
        paddingX = paddingXDP;
        computeLines();
        return ret;
    }

    /**
     * 设置显示level
     *
     * @param level level
     */
    public void setLevel(int level) {
        this.level = level;
        computeLines();
    }

    public void setSource(AudioSource source) {
        this.source = source;
        if (source != null) {
            isAac = "aac".equals(FileUtil.getExtension(source.getPath(), false));
            computeSamples();
            computeLines();
        }
    }

    /**
     * Minutes without padding and seconds padded to two digits: 65 gives "1:05" and 75 gives
     * "1:15".
     */
    public String formatTime(int time) {
        int seconds = time % 60;
        return (time / 60) + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    public void zoomOut() {
        if (canZoomOut())
            setLevel(level - 1);
    }

    public void zoomIn() {
        if (canZoomIn())
            setLevel(level + 1);
    }

    /**
     * One axis tick: time holds the x position, not milliseconds, and text holds its label.
     */
    public static class TimePoint {
        float time;
        String text;
    }

}
