/*
 * Sleep timer settings screen. The user picks a preset or custom duration, held in
 * selectedMinutes, and the timer is started only when leaving through back, and only if the choice
 * differs from the value saved at opening and is not negative. updateCheckedItem turns
 * selectedMinutes into one visible check mark. While the screen exists it listens to
 * SleepTimerManager, and when the timer turns off the selection becomes -1. Changing the sleep
 * operation cancels the running timer, and suppressSleepCallback swallows the next callback so the
 * selection survives.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.dialog.SleepTimePickerDialog;
import helper.DialogFactory;
import helper.SettingsManager;
import player.MusicPlayer;
import player.SleepTimerManager;
import dialog.ActivityRefresher;
import dialog.DialogUtil;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.mp3.audioplayer.R;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, SleepTimerManager.SleepTimerListener {
    private ImageView check10;
    private ImageView check15;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;
    private ImageView checkCustom;
    private ImageView closeCheck;
    /**
     * Saved duration read at opening. onBackPressed compares against it so an unchanged choice
     * does not restart the timer.
     */
    private int initialMinutes;
    private TextView operationText;
    private ImageView operationSelect;
    /**
     * 0 means close, -1 means the timer turned off while open, and positive values are minutes,
     * either preset or custom.
     */
    private int selectedMinutes;
    private TextView customTimeText;
    /**
     * Set just before the cancel triggered by an operation change. Cleared by the next
     * updateSleepTime.
     */
    private boolean suppressSleepCallback;

    /**
     * Position 0 is stop playing and 1 is exit player, the same order updateOperationText reads
     * back.
     */
    private void showSleepOptionsDialog() {
        List<String> options = new ArrayList<>(2);
        options.add(getString(R.string.sleep_stop_playing));
        options.add(getString(R.string.sleep_exit_player));
        DialogUtil.ListDialog dialog = DialogFactory.createListDialog(this, null, options);
        dialog.checkedIndex = SettingsManager.getInstance().getSleepOperation();
        dialog.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ActivityRefresher.refresh();
                SettingsManager.getInstance().setSleepOperation(position);
                updateOperationText();
                // Set before cancel, so the callback caused by the cancel finds the flag already
                // set and leaves the selection alone.
                suppressSleepCallback = true;
                SleepTimerManager.getInstance().cancel();
            }
        };
        DialogUtil.show(this, dialog);
    }

    /**
     * Resets all eight check marks and the custom label so exactly one mark can be shown
     * afterwards.
     */
    private void hideAllChecks() {
        closeCheck.setVisibility(View.INVISIBLE);
        check10.setVisibility(View.INVISIBLE);
        check15.setVisibility(View.INVISIBLE);
        check20.setVisibility(View.INVISIBLE);
        check30.setVisibility(View.INVISIBLE);
        check60.setVisibility(View.INVISIBLE);
        check90.setVisibility(View.INVISIBLE);
        checkCustom.setVisibility(View.INVISIBLE);
        customTimeText.setVisibility(View.INVISIBLE);
    }

    /**
     * Called back by the timer with the time left. Zero or less shows the close message instead of
     * a duration.
     */
    private static void showRemainingTime(Context context, long remainingMillis) {
        if (remainingMillis <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
            return;
        }
        // Seconds are dropped. For 5,400,000 ms: 5400 s gives 1 hour and (5400 / 60) % 60 = 30
        // minutes, shown as 1 hour 30 mins.
        int totalSeconds = (int) (remainingMillis / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        StringBuilder timeText = new StringBuilder();
        if (hours > 0) {
            timeText.append(hours).append(" ").append(context.getString(hours == 1 ? R.string.hour : R.string.hours));
            if (minutes > 0) {
                timeText.append(" ");
            }
        }
        if (minutes > 0) {
            timeText.append(minutes).append(" ").append(context.getString(minutes == 1 ? R.string.min : R.string.mins));
        }
        ToastUtil.showText(context, context.getString(R.string.sleep_mode_tips_2, timeText.toString()));
    }

    /**
     * Zero and -1 both fall into the close branch. Any value other than the six presets counts as
     * custom.
     */
    private void updateCheckedItem() {
        hideAllChecks();
        if (selectedMinutes <= 0) {
            closeCheck.setVisibility(View.VISIBLE);
        } else if (selectedMinutes == 10) {
            check10.setVisibility(View.VISIBLE);
        } else if (selectedMinutes == 15) {
            check15.setVisibility(View.VISIBLE);
        } else if (selectedMinutes == 20) {
            check20.setVisibility(View.VISIBLE);
        } else if (selectedMinutes == 30) {
            check30.setVisibility(View.VISIBLE);
        } else if (selectedMinutes == 60) {
            check60.setVisibility(View.VISIBLE);
        } else if (selectedMinutes == 90) {
            check90.setVisibility(View.VISIBLE);
        } else {
            checkCustom.setVisibility(View.VISIBLE);
            customTimeText.setVisibility(View.VISIBLE);
            // For 75 this gives 1 hour 15 mins, and for 120 gives 2 hours with no minute part.
            int hours = selectedMinutes / 60;
            int minutes = selectedMinutes % 60;
            StringBuilder timeText = new StringBuilder();
            if (hours > 0) {
                timeText.append(hours).append(" ").append(getString(hours == 1 ? R.string.hour : R.string.hours));
                if (minutes > 0) {
                    timeText.append(" ");
                }
            }
            if (minutes > 0) {
                timeText.append(minutes).append(" ").append(getString(minutes == 1 ? R.string.min : R.string.mins));
            }
            customTimeText.setText(timeText.toString());
        }
    }

    private void updateOperationText() {
        operationText.setText(SettingsManager.getInstance().getSleepOperation() == 0 ? R.string.sleep_stop_playing : R.string.sleep_exit_player);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The timer's saved value seeds both fields, so nothing is started unless the user changes
        // it.
        initialMinutes = SleepTimerManager.getInstance().getSavedMinutes();
        selectedMinutes = initialMinutes;

        View closeItem = findViewById(R.id.sleep_item_close);
        closeCheck = closeItem.findViewById(R.id.sleep_item_close_check);
        closeItem.setOnClickListener(this);

        View item10 = findViewById(R.id.sleep_item_10);
        check10 = item10.findViewById(R.id.sleep_item_10_check);
        item10.setOnClickListener(this);

        View item15 = findViewById(R.id.sleep_item_15);
        check15 = item15.findViewById(R.id.sleep_item_15_check);
        item15.setOnClickListener(this);

        View item20 = findViewById(R.id.sleep_item_20);
        check20 = item20.findViewById(R.id.sleep_item_20_check);
        item20.setOnClickListener(this);

        View item30 = findViewById(R.id.sleep_item_30);
        check30 = item30.findViewById(R.id.sleep_item_30_check);
        item30.setOnClickListener(this);

        View item60 = findViewById(R.id.sleep_item_60);
        check60 = item60.findViewById(R.id.sleep_item_60_check);
        item60.setOnClickListener(this);

        View item90 = findViewById(R.id.sleep_item_90);
        check90 = item90.findViewById(R.id.sleep_item_90_check);
        item90.setOnClickListener(this);

        View customItem = findViewById(R.id.sleep_item_custom);
        checkCustom = customItem.findViewById(R.id.sleep_item_custom_check);
        customItem.setOnClickListener(this);
        customTimeText = customItem.findViewById(R.id.sleep_item_custom_time);

        // Runs only after all check views are found, since it touches every one of them.
        updateCheckedItem();

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        operationSelect = findViewById(R.id.sleep_item_operation_select);
        updateOperationText();
        // Reflects the stored checkbox state for the second operation row.
        operationSelect.setSelected(SettingsManager.getInstance().isSleepOperationChecked());

        // Paired with removeListener in onDestroy so the manager does not keep calling a finished
        // screen.
        SleepTimerManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    /**
     * A callback caused by something other than an operation change that reports the timer off
     * sets the selection to -1, which shows the close mark.
     */
    @Override
    public void updateSleepTime(int state, long remainingMillis) {
        // Skip the one callback caused by changing the sleep operation
        if (suppressSleepCallback) {
            suppressSleepCallback = false;
        } else if (state == SleepTimerManager.STATE_OFF) {
            // -1 rather than 0 makes the selectedMinutes >= 0 check in onBackPressed skip starting
            // the timer.
            selectedMinutes = -1;
            updateCheckedItem();
        }
    }

    @Override
    public void onBackPressed() {
        // Picking close (0) after a different saved value still calls start with 0. If the
        // callback then gets a non-positive time, the close message appears.
        if (selectedMinutes != initialMinutes && selectedMinutes >= 0) {
            SleepTimerManager.getInstance().start(this, selectedMinutes, TimeUnit.MINUTES,
                    (context, remainingMillis) -> showRemainingTime(context, remainingMillis));
        }
        // Leaves through AndroidUtil.end instead of super.onBackPressed.
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sleep_item_close) {
            selectedMinutes = 0;
        } else if (id == R.id.sleep_item_10) {
            selectedMinutes = 10;
        } else if (id == R.id.sleep_item_15) {
            selectedMinutes = 15;
        } else if (id == R.id.sleep_item_20) {
            selectedMinutes = 20;
        } else if (id == R.id.sleep_item_30) {
            selectedMinutes = 30;
        } else if (id == R.id.sleep_item_60) {
            selectedMinutes = 60;
        } else if (id == R.id.sleep_item_90) {
            selectedMinutes = 90;
        } else if (id == R.id.sleep_item_custom) {
            // The picker opens only when the permission check passes and is prefilled with the
            // current split, for example 75 minutes as 1 and 15. The return skips the refresh
            // because the chosen value arrives later through setSelectedMinutes.
            if (PermissionUtil.isGranted()) {
                SleepTimePickerDialog.newInstance(selectedMinutes / 60, selectedMinutes % 60)
                        .show(getSupportFragmentManager(), null);
            }
            return;
        } else if (id == R.id.sleep_item_operation_1) {
            showSleepOptionsDialog();
            return;
        } else if (id == R.id.sleep_item_operation_2) {
            // Toggles the checkbox and saves the new state. Turning it off also stops the player
            // at once.
            operationSelect.setSelected(!operationSelect.isSelected());
            SettingsManager.getInstance().setSleepOperationChecked(operationSelect.isSelected());
            if (!operationSelect.isSelected()) {
                MusicPlayer.getInstance().stop();
            }
            return;
        } else {
            return;
        }
        // Reached only from the close and preset branches, since every other branch returns
        // earlier.
        updateCheckedItem();
    }

    @Override
    protected void onDestroy() {
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Lets outside code set the duration and refresh the marks. Nothing is started until back is
     * pressed.
     */
    public void setSelectedMinutes(int minutes) {
        selectedMinutes = minutes;
        updateCheckedItem();
    }
}
