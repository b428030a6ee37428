package res;

import music.mp3.audioplayer.R;

/**
 * Attribute arrays of the app's own views, read with obtainAttributes / obtainStyledAttributes
 * and then by index. Each one is the R.styleable array of a declare-styleable in
 * res/values/attrs.xml, whose attributes are listed in the index order the views read.
 */
public final class Styleable {

    /** SeekBar and SeekBars: 1 showTicks, 2 vertical, 3 max, 5 progress, 6 progressDrawable,
     * 7 trackThickness, 8 thumb, 9 thumbOverlay, 10 thumbInset. */
    public static final int[] SEEK_BAR = R.styleable.SeekBar;

    /** SeekBar3: 0-2 tick widths and gap, 3 track colour, 4 progress colour, 5 disabled progress
     * colour, 6 bar width, 7 left tick colour, 8 tick count, 9 right tick colour, 10 max,
     * 11 progress, 12 thumb, 13 text colour, 14 thumb ratio. */
    public static final int[] SEEK_BAR3 = R.styleable.SeekBar3;

    /** SquareImageView and SquareTextView: 0 mode, 1 ratio. */
    public static final int[] SQUARE_VIEW = R.styleable.SquareView;

    /** StepSeekBar: 0 step size, 1 background thumb, 2 max, 3 progress, 4 progress drawable,
     * 5 track height, 6 fixed width, 7 width ratio, 8 step thumb, 9 thumb size. */
    public static final int[] STEP_SEEK_BAR = R.styleable.StepSeekBar;

    /** CircleIndicator: 0-1 animators, 2-3 dot drawables, 4 height, 5 margin, 6 width. */
    public static final int[] CIRCLE_INDICATOR = R.styleable.CircleIndicator;

    /** LyricView: 0 highlight colour, 1 highlight size, 2 fade edges, 3 hint colour,
     * 4 secondary size, 5 visible lines, 6 normal colour, 7 normal size, 8 line spacing. */
    public static final int[] LYRIC_VIEW = R.styleable.LyricView;

    private Styleable() {
    }
}
