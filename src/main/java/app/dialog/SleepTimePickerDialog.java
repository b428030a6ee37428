/*
 * Lets the user pick an hour and a minute on two cyclic wheels and hands the total in minutes to
 * the host activity. newInstance stores the starting values. onCreateView clamps them, fills the
 * wheels with zero-padded labels and selects them. The OK button parses the selected labels back
 * into numbers.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialog;

import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.view.wheelview.WheelView;

import theme.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.mp3.audioplayer.R;

import util.MusicUtils;

public class SleepTimePickerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Starting values, which are also the fallbacks when a selected label cannot be parsed.
     */
    private int hour = 0;
    private int minute = 0;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        // Only tagged WheelView instances are styled here; a tagged view of another type falls
        // back to the base theming.
        if ("wheelView".equals(tag) && (view instanceof WheelView)) {
            WheelView wheelView = (WheelView) view;
            wheelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            wheelView.setSelectedTextColor(theme.getTextColor());
            // Three rows are visible, and the selection indicator is made transparent.
            wheelView.setVisibleItemCount(3);
            wheelView.setIndicatorColor(Color.TRANSPARENT);
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                dismiss();
                // The labels are parsed back into numbers, falling back to the starting values;
                // for example "01" and "30" give 1 * 60 + 30 = 90 minutes.
                int selectedHour = MusicUtils.parseInt((String) hourWheel.getCurrentItem(), hour);
                int selectedMinute = MusicUtils.parseInt((String) minuteWheel.getCurrentItem(), minute);
                // The result is delivered only when the host is ActivitySleep; with any other
                // host, OK just closes the dialog.
                if (activity instanceof ActivitySleep) {
                    ((ActivitySleep) activity).setSelectedMinutes(selectedHour * 60 + selectedMinute);
                    return;
                }
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            hour = arguments.getInt("hours");
            minute = arguments.getInt("minutes");
        }
        // Each value is clamped to its wheel's range with no carry between them: 30 hours becomes
        // 23, and -5 minutes becomes 0.
        hour = Math.max(0, Math.min(23, hour));
        minute = Math.max(0, Math.min(59, minute));
        View view = layoutInflater.inflate(R.layout.dialog_time_picker, viewGroup, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        hourWheel = view.findViewById(R.id.wheel_hour);
        minuteWheel = view.findViewById(R.id.wheel_minute);
        hourWheel.setCyclicEnabled(true);
        minuteWheel.setCyclicEnabled(true);
        // The wheels are filled before the positions are set, because a position indexes into that
        // data; label i sits at index i, so position 7 shows "07".
        populateWheels();
        hourWheel.setDefaultPosition(hour);
        minuteWheel.setDefaultPosition(minute);
        return view;
    }

    private void populateWheels() {
        // Shared padded labels for 0 to 9 are copied into both lists, and values from 10 up need
        // no padding, so hours get 24 labels and minutes get 60.
        String[] arr = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
        List oneDigit = Arrays.asList(arr);
        ArrayList<String> hours = new ArrayList<>(24);
        hours.addAll(oneDigit);
        for (int i = 10; i <= 23; i++) {
            hours.add(String.valueOf(i));
        }
        ArrayList<String> minutes = new ArrayList<>(60);
        minutes.addAll(oneDigit);
        for (int i = 10; i <= 59; i++) {
            minutes.add(String.valueOf(i));
        }
        hourWheel.setData(hours);
        minuteWheel.setData(minutes);
    }

    public static SleepTimePickerDialog newInstance(int hours, int minutes) {
        SleepTimePickerDialog dialog = new SleepTimePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("hours", hours);
        bundle.putInt("minutes", minutes);
        dialog.setArguments(bundle);
        return dialog;
    }
}
