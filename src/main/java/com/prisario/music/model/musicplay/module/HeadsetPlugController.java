/*
 * A singleton broadcast receiver, bound to the application context, that turns wired headset plugs
 * and Bluetooth headset or adapter changes into pause and delayed play calls on
 * PlaybackController, each gated by a SettingsManager option. Nothing is received until register
 * is called; register seeds bluetoothConnected from the adapter's current headset state and stamps
 * registerTime. onReceive then reads and updates that flag. A Bluetooth headset connect sets it,
 * and a completed disconnect or the adapter leaving the on states clears it, so an adapter
 * shutdown can pause only when a headset was known to be connected.
 */
package com.prisario.music.model.musicplay.module;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import helper.SettingsManager;
import com.prisario.music.util.TelephonyUtil;
import utils.AppContext;
import util.AppLog;

public class HeadsetPlugController extends BroadcastReceiver {

    @SuppressLint("StaticFieldLeak")
    private static HeadsetPlugController instance;
    private Context context;
    private long registerTime;
    private boolean bluetoothConnected;
    private boolean registered;

    private HeadsetPlugController(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance is built, and
     * the inner test stops two threads that both passed the outer one from creating two instances.
     */
    public static HeadsetPlugController getInstance() {
        if (null == instance) {
            synchronized (HeadsetPlugController.class) {
                if (null == instance) {
                    instance = new HeadsetPlugController(AppContext.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * True only for the five listed audio device classes. A missing device extra or class throws
     * inside the try and yields false, so unknown devices are ignored.
     */
    private static boolean isBluetoothHeadset(Intent intent) {
        try {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            int deviceClass = bluetoothClass.getDeviceClass();
            if (AppLog.DEBUG)
                Log.e("HeadsetPlugController", "device:" + deviceClass);
            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The registered flag makes repeat calls do nothing, so the receiver is never registered
     * twice.
     */
    public final void register() {
        if (!registered) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter there is no Bluetooth, so the flag starts false.
            bluetoothConnected = adapter != null && BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
            // Wired plug broadcasts are sticky, so one may arrive right after registration;
            // onReceive drops plug events that come within 1000 ms of this time.
            registerTime = System.currentTimeMillis();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);//插头的插入或拔出
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public final void unregister() {
        if (registered) {
            // Guarded by the flag because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            if (AppLog.DEBUG)
                Log.e("HeadsetPlugController", "handleHeadsetAction");
            // For example, a receiver registered at 10000 that gets a plug event at 10800 sees a
            // gap of 800, so the event is ignored; at 11000 it is handled.
            if (System.currentTimeMillis() - registerTime < 1000)
                return;
            // 接电话时不操作耳机插拔事件
            if (TelephonyUtil.getCallState(context) != TelephonyManager.CALL_STATE_IDLE) {
                if (AppLog.DEBUG)
                    Log.e("HeadsetPlugController", "handleHeadsetAction break by telephone");
                return;
            }
            // State 0 is an unplug and 1 is a plug; events without the extra, or with any other
            // value, change nothing.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                if (AppLog.DEBUG)
                    Log.e("HeadsetPlugController", "headset state:" + state);
                if (state == 0) {
                    // 拔出时暂停
                    if (SettingsManager.getInstance().isPauseOnHeadsetUnplug()) {
                        PlaybackController.getInstance().pause();
                    }
                } else if (state == 1) {
                    // 插入耳机时开始播放
                    if (AudioFocusManager.getInstance().isFocusLost()) {
                        if (AppLog.DEBUG)
                            Log.e("HeadsetPlugController", "handleHeadsetAction break by audio focus");
                        return;
                    }
                    if (SettingsManager.getInstance().isPlayOnHeadsetPlug()) {
                        PlaybackController.getInstance().playDelayed(1500);
                    }
                }
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            if (isBluetoothHeadset(intent)) {
                // Missing extras read as -1, which matches neither branch below, so the flag and
                // playback stay unchanged.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                if (AppLog.DEBUG)
                    Log.e("HeadsetPlugController", "Bluetooth headset state:" + state);
                if (BluetoothProfile.STATE_CONNECTED == state) {
                    if (!PlaybackController.getInstance().isPlaying() && SettingsManager.getInstance().isPlayOnBluetoothConnect()) {
                        PlaybackController.getInstance().playDelayed(3000);
                    }
                    // Set even when playback is not started, because the adapter-off branch relies
                    // on this flag.
                    bluetoothConnected = true;
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    // A drop straight from CONNECTING is an attempt that never connected: it
                    // returns before pausing and leaves bluetoothConnected as it was.
                    if (prevState == BluetoothProfile.STATE_CONNECTING)
                        return;
                    else if (PlaybackController.getInstance().isPlaying() && SettingsManager.getInstance().isPauseOnBluetoothDisconnect()) {
                        PlaybackController.getInstance().pause();
                    }
                    bluetoothConnected = false;
                }
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (AppLog.DEBUG)
                Log.e("HeadsetPlugController", "Bluetooth state:" + state);
            // Any state other than on or turning on, including -1 for a missing extra, pauses only
            // if a headset was marked connected and music is playing. The flag is then cleared.
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_TURNING_ON) {
                if (bluetoothConnected && PlaybackController.getInstance().isPlaying() && SettingsManager.getInstance().isPauseOnBluetoothDisconnect()) {
                    PlaybackController.getInstance().pause();
                }
                bluetoothConnected = false;
            }
        }
    }

}
